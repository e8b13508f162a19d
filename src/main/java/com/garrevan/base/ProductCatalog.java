package com.garrevan.base;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.garrevan.base.define.Constant;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.ZipUtil;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.ixritec.machtalk.bean.export.Category;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductCatalog {
    private static final String TAG = ProductCatalog.class.getSimpleName();
    private String product;
    public String tid;
    private static ProductCatalog productIcon = new ProductCatalog();
    private Category categorys = new Category();

    public static ProductCatalog instance() {
        return productIcon;
    }

    /**
     * 获取要下载软件包
     *
     * @return 软件包名字
     */
    private String getIconZipName() {
        return tid + ".zip";
    }


    public void initCatalog(String ctid) {
        tid = ctid;

        loadConfig();
        if (!FileUtil.sdcardFileExist("", getIconZipName())) {
            HttpRequestAdapter.getCategoryZip(tid);
        }
    }



    /**
     * 加载产品图标配置文件
     */
    private void loadConfig() {
        if (categorys.hasChildren()) {
            categorys.setChildren(null);
        }
        if (tid == null) {
            tid = Constant.CURRENT_CATALOG_ID;
        }
        Log.i(TAG, "tid= " + tid + " , current = " + Constant.CURRENT_CATALOG_ID);
        String filePath = "products" + File.separator + tid;
        if (FileUtil.sdcardFileExist(filePath, tid + ".json")) {
            product = FileUtil.readSdcardFileContent(filePath, tid + ".json");
            if (product != null) {
                try {
                    JSONObject jObj = new JSONObject(product);
                    JSONArray jArray = jObj.getJSONArray("data");
                    JSONObject cObj = jArray.getJSONObject(0);
                    JSONArray cArr = cObj.getJSONArray("children");

                    readJson(cArr, categorys);
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        } else {
            product = null;
            Log.e(TAG, "Product catalog file not exist.");
        }
    }


    private void readJson(JSONArray jArray, Category parentCategory) throws JSONException {
        if (jArray != null) {
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject tmpJson = jArray.getJSONObject(i);
                Category tmpCategory = new Category();
                tmpCategory.setModelId(tmpJson.optString("modelId"));
                tmpCategory.setType(tmpJson.optString("addType"));
                tmpCategory.setFirm(tmpJson.optString("firm"));
                tmpCategory.setProduct(tmpJson.optString("product"));
                tmpCategory.setModel(tmpJson.optString("model"));
                tmpCategory.setDesc(tmpJson.optString("desc"));
                tmpCategory.setIcon(tmpJson.optString("icon"));
                tmpCategory.setName(tmpJson.optString("name"));
                tmpCategory.setParent(parentCategory);

                if (!parentCategory.hasChildren()) {
                    parentCategory.setChildren(new ArrayList<Category>());
                }
                parentCategory.addChild(tmpCategory);
                if (tmpJson.has("children")) {
                    readJson(tmpJson.getJSONArray("children"), tmpCategory);
                }
            }
        }
    }

    private Category getTarget(String code, Category category, boolean needParent) {
        Category target = null;
        if (code == null || category == null) {
            return target;
        }
        if (code.equals(category.getModelId())) {
            target = category;
        } else if (!category.hasChildren()) {
            HttpRequestAdapter.getCategoryZip(tid);
        } else {
            target = category.getChildByCode(code, category);
            if (target != null && target.getParent() != null && needParent
                    && target.getParent().getName() != null) {
                target = target.getParent();
            }
        }
        return target;
    }

    /**
     * 获取当前产品图标 默认false 如果需要二级图标修改为true
     */
    public Drawable getIcon(String code, boolean needParent) {
        Drawable icon = null;
        Category category = getTarget(code, categorys, needParent);
        if (category == null) {
            return icon;
        } else {
            icon = FileUtil.loadProductDrawable("products" + File.separator + tid
                    + File.separator + "images", category.getIcon());
        }
        return icon;
    }

    /**
     * 获取当前产品图标 默认false 如果需要二级图标修改为true
     */
    public Bitmap getIconBitmap(String code, boolean needParent) {
        Bitmap bp = null;
        Category category = getTarget(code, categorys, needParent);
        if (category == null) {
            return bp;
        } else {
            bp = FileUtil.loadProductBitmap("products" + File.separator + tid
                    + File.separator + "images", category.getIcon());
        }
        return bp;
    }

    public Category getCategoryByCode(String code) {
        if (!categorys.hasChildren()) {
            loadConfig();
        }
        return categorys.getChildByCode(code, categorys);
    }

    public Category getCategoryByModel(String model) {
        if (!categorys.hasChildren()) {
            loadConfig();
        }
        return categorys.getChildByModel(model, categorys);
    }

    public String getTypeByCode(String code) {
        Category tmpCategory = categorys.getChildByCode(code, categorys);
        String tmpStr = null;
        if (tmpCategory != null) {
            tmpStr = tmpCategory.getType() + tmpCategory.getFirm() + tmpCategory.getProduct() + tmpCategory.getModel();
        }
        return tmpStr;
    }

    /**
     * 检测软件包，并解压
     *
     * @return 重新解压完成 true
     * 已完整无需解压或解压失败 false
     */
    public boolean checkAndUnzip() {
        boolean ready = false;
        if (!checkProduct()) {
            String oldPath = Constant.SOFT_PATH + File.separator + getIconZipName();
            try {
                ZipUtil.unZipFolder(oldPath, Constant.SOFT_PATH + File.separator + "products" + File.separator + tid);
                ready = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ready;
    }


    public void unzipAndLoad() {
        String json = "products" + File.separator + tid;
        String zip = getIconZipName();
        File file = new File(Constant.SOFT_PATH + File.separator + zip);
        File fileIn = new File(Constant.SOFT_PATH + File.separator + json);
        if (fileIn.exists()) {
            FileUtil.delFolder(Constant.SOFT_PATH + File.separator + json);
        }
        if (file.exists()) {
            try {
                ZipUtil.unZipFolder(Constant.SOFT_PATH + File.separator + zip, Constant.SOFT_PATH + File.separator + json);
            } catch (IOException e) {
                e.printStackTrace();
            }
            loadConfig();
        }
    }

    /**
     * 检测压缩包文件是否完整
     * 下载文件夹中的文件个数不少于压缩包中的文件个数且产品json文件存在 true
     * 否则 false
     */
    private boolean checkProduct() {
        boolean ready = false;

        String json = "products" + File.separator + tid;
        String zip = getIconZipName();
        String fileJson = tid + ".json";

        File file = new File(Constant.SOFT_PATH + File.separator + zip);
        if (!file.exists()) {
            return ready;
        }
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(file);
            long count = zipFile.size();
            long decompCount = FileUtil.getFileCount(
                    new File(Constant.SOFT_PATH + File.separator + json), true);
            File jsonFile = new File(Constant.SOFT_PATH + File.separator + json + File.separator + fileJson);
            if (count <= decompCount && jsonFile.exists()) {
                ready = true;
            }
        } catch (ZipException e) {
            Log.e(TAG, "zip文件已损坏，或不是zip文件");
        } catch (IOException e) {
            Log.e(TAG, "读取zip文件出错");
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!ready) {
            Log.e(TAG, "文件夹中的文件个数与压缩包中的文件数不同，需要重新解压");
        }
        return ready;
    }

    /**
     * 判断是否是model code
     */
    public boolean isModelId(String source) {
        boolean flag = false;
        if (product != null) {
            flag = categorys.getChildByCode(source, categorys) != null;
        }
        return flag;
    }

    public boolean isProductCode(String source) {
        if (isModelId(source)) {
            return true;
        } else if (getCategoryByModel(source) != null) {
            return true;
        }
        return false;
    }

    public String getTid() {
        return tid;
    }
}
