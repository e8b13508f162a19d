package com.ixritec.machtalk.bean.export;

import java.util.List;

/**
 * A node of the product catalog tree (type is the catalog's "addType").
 */
public class Category {
    private String modelId;
    private String type;
    private String firm;
    private String product;
    private String model;
    private String desc;
    private String icon;
    private String name;
    private Category parent;
    private List<Category> children;

    public boolean hasChildren() {
        return children != null && !children.isEmpty();
    }

    public void setChildren(List<Category> children) {
        this.children = children;
    }

    public void addChild(Category child) {
        children.add(child);
    }

    /**
     * Depth-first search below root for the node whose modelId is code.
     */
    public Category getChildByCode(String code, Category root) {
        if (root.hasChildren()) {
            for (Category c : root.children) {
                if (c.modelId != null && c.modelId.equals(code)) {
                    return c;
                }
                Category found = getChildByCode(code, c);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search below root for the node whose model is model.
     */
    public Category getChildByModel(String model, Category root) {
        if (root.hasChildren()) {
            for (Category c : root.children) {
                if (c.model != null && c.model.equals(model)) {
                    return c;
                }
                Category found = getChildByModel(model, c);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFirm() {
        return firm;
    }

    public void setFirm(String firm) {
        this.firm = firm;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Category getParent() {
        return parent;
    }

    public void setParent(Category parent) {
        this.parent = parent;
    }
}
