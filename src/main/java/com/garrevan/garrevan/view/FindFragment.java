/*
 * Shows a list whose first row is a strip of cards read from a JSON file on storage, followed by
 * news items fetched from the server a page at a time. processLogic shows news cached in the
 * database and sends the first news request only once, on the very first launch with a network.
 * Server replies come back as messages through handleMsg, where onMsgInfoList merges, sorts and
 * caches the news and decides whether load-more stays enabled. onRefresh restarts at page 1 with
 * 10 items, while onLoadMore asks for 5-item pages worked out from the current list size. The
 * adapter shifts news rows by one for the card row, and it fills news images from storage or
 * downloads them through a Handler.
 */
package com.garrevan.garrevan.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.garrevan.base.data.DBUtil;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.ID;
import com.garrevan.base.domain.LatestNews;
import com.garrevan.base.manager.CacheManager;
import com.garrevan.base.util.BitmapCache;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.view.custom.RoundImageView;
import com.garrevan.view.custom.XListView;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.util.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindFragment extends BaseFragment implements XListView.IXListViewListener{
	
	public static final String EXTRA_KEY_FROM_FIND = "from_service";
	
	private XListView listView;
	private ImageView failImg;
	private View titleLayout;
	private TextView titleView;
	private View btnBack;
	
	private List<LatestNews> newsList = new ArrayList<LatestNews>();//最新资讯列表
	private MyAdapter myAdapter;
	/**
	 * Keeps each news row's view by adapter position; getView reuses these instead of convertView,
	 * so each position keeps its own inflated row.
	 */
	private HashMap<Integer,View> lmap = new HashMap<Integer,View>();
	/**
	 * Maps a downloaded image file name to the position waiting for it; if two rows share a file
	 * name, the later position replaces the earlier entry.
	 */
	private HashMap<String,Integer> bgImg = new HashMap<String,Integer>();
	/**
	 * Maps a waiting position to its ImageView, so the download callback can set the image once
	 * the file exists.
	 */
	private HashMap<Integer,ImageView> imgView = new HashMap<Integer,ImageView>();
	/**
	 * Page number of the next news request: reset to 1 by refresh, computed by load-more, and
	 * stepped back after a failed or final load-more.
	 */
	private int page = 1;
	/**
	 * Page size: 10 for the first load and refresh, 5 for load-more.
	 */
	private int num = 10;
	/**
	 * Set by onRefresh and cleared by every news reply; while set, a new refresh or load-more
	 * sends no request.
	 */
	private boolean isLoading = false;
	/**
	 * Filled by getFindCardsData; the card row is rebuilt from it each time it is drawn.
	 */
	protected List<Cards> cardsList = new ArrayList<Cards>();
	
	/**
	 * Set once a reply shows there is no more data, which makes onLoadMore send nothing; each
	 * successful reply clears it and judges again.
	 */
	private boolean isLoadEnd = false;
	/**
	 * Scratch list holding the first 10 sorted items for the cache write; it is cleared right
	 * after.
	 */
	private List<LatestNews> tempList = new ArrayList<LatestNews>();
	/**
	 * null before any user action, "pull" for refresh, "load" for load-more; null or "pull" makes
	 * the next reply replace the list instead of adding to it.
	 */
	private String isPullOrLoad = null;
	
	/**
	 * Result of the last news reply; the card row shows its fail view only when this is false and
	 * no news is held.
	 */
	private boolean isLoadSuccess = true;
	
	/**
	 * Only these four ids are handled; any other message is ignored.
	 */
	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		case ID.MSG_INFOR_LIST_SUCCESS:
			onMsgInfoList(msg, true);
			break;
		case ID.MSG_INFOR_LIST_FAIL:
			onMsgInfoList(msg, false);
			break;
		case ID.MSG_LEAVE_PIC_SUCCESS:
			onLeavePic(msg, true);
			break;
		case ID.MSG_INFOR_FIND_CARDS_SUCCESS:
			onInforFindCards(msg, true);
			break;
		}
	}
	
	protected void onLeavePic(Message msg, boolean isSuccess) {
		myAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Reads the card JSON again with isLoaded true, so cached card bitmaps are dropped and the
	 * redraw shows fresh images.
	 */
	protected void onInforFindCards(Message msg, boolean isSuccess) {
		getFindCardsData(true);
		myAdapter.notifyDataSetChanged();
	}

	/**
	 * On success the reply ends loading, clears the list only for a pull or the first load, then
	 * merges and sorts. The first 10 items are written to the database cache. For a load-more, the
	 * end of the list is judged on this reply.
	 */
	protected void onMsgInfoList(Message msg, boolean isLoadSuccess) {
		this.isLoadSuccess = isLoadSuccess;
		if(isLoadSuccess) {
			isLoadEnd = false;
			isLoading = false;
			listView.setVisibility(View.VISIBLE);
			listView.stopLoadMore();
			listView.stopRefresh();
			if(isPullOrLoad == null || isPullOrLoad.equals("pull")) {
				//下拉刷新，清空list
				newsList.clear();
			}
			// The success reply carries a List<LatestNews> in msg.obj; a null list skips the
			// merge, the cache write and the footer update.
			@SuppressWarnings("unchecked")
			List<LatestNews> informationList = (List<LatestNews>) msg.obj;
			if(informationList != null) {
				newsList.addAll(informationList);
				// Sorting uses LatestNews' natural order, so the cache always receives the first
				// 10 items in that order.
				Collections.sort(newsList);
				if(newsList.size() >= 10) {
					for(int i = 0; i < 10; i++) {
						tempList.add(newsList.get(i));
					}
					
					DBUtil.instance().updateInformationCache(tempList, "1", 10);
					tempList.clear();
				}else{
					DBUtil.instance().updateInformationCache(newsList, "1", 10);
				}
				
				
				// A load-more reply with fewer than 5 items marks the end and steps page back by
				// one.
				if(informationList.size() < 5 && page>1) {
					listView.setPullLoadEnable(false);
					listView.getmFooterView().showEnd();
					isLoadEnd = true;
					page--;
				}else if(newsList.size() < 10 && page == 1 && newsList.size() != 0) {
					isLoadEnd = true;
					listView.setPullLoadEnable(false);
					listView.getmFooterView().showEnd();
				}else{
					if(!isLoadEnd) {
						listView.setPullLoadEnable(true);
						listView.getmFooterView().hideEnd();
					}
				}
			}
			myAdapter.notifyDataSetChanged();
			// Pull-to-refresh is turned back on here because onLoadMore turns it off until a reply
			// arrives.
			listView.setPullRefreshEnable(true);
		}else{
			isLoading = false;
			// A failure reply carries its error text in msg.obj.
			String error = msg.obj.toString();
			Util.showToast(getActivity(), error);
			myAdapter.notifyDataSetChanged();
			listView.stopLoadMore();
			listView.stopRefresh();
			if(page > 1) {
				page--;//加载更多时的数据量要发生变化，这里要还原
			}
			listView.setPullRefreshEnable(true);
			// The footer goes back to whatever end state the last successful reply decided.
			if(!isLoadEnd) {
				listView.setPullLoadEnable(true);
				listView.getmFooterView().hideEnd();
			}else{
				listView.setPullLoadEnable(false);
				listView.getmFooterView().showEnd();
			}
		}
	}
	
	@Override
	protected View loadViewLayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_find, null);
	}
	
	@Override
	protected void processLogic() {
		if (Global.sSupportImmersion) {
			ImmersionBar.setTitleBar(mActivity, titleLayout);
		}
		
		titleView.setText(R.string.tab_find);
		btnBack.setVisibility(View.GONE);
		titleView.setTextColor(getResources().getColor(R.color.c5));
		titleLayout.setBackgroundResource(R.color.white);
		
		HttpRequestAdapter.getFindCardsMd5(AppConfig.APP_ID);
		// The adapter must exist before any reply message arrives, because every handler calls
		// notifyDataSetChanged on it.
		myAdapter = new MyAdapter();
		// Reads the cached news for key "1", the same key that onMsgInfoList writes.
		List<LatestNews> list = DBUtil.instance().getInformation("1");
		getFindCardsData(false);

		// The flag is cleared before the request, so later opens show only the cache until the
		// user pulls to refresh.
		if(CacheManager.getBoolean("firstGetLatestNews", true) && NetworkUtil.isNetworkAvailable(Global.context)){
			CacheManager.addCache(new String[]{"firstGetLatestNews"}, new Boolean[]{false});
			HttpRequestAdapter.getInformationList(AppConfig.APP_ID, page, num);
		}
		
		// The cache is shown right away; the reply to the first request arrives with isPullOrLoad
		// null, so it clears this list and replaces it.
		newsList.addAll(list);
		
		// Same end rule as in onMsgInfoList: a non-empty first page under 10 items hides
		// load-more.
		if(newsList.size() < 10  && page == 1 && newsList.size() != 0) {
			listView.setPullLoadEnable(false);
			listView.getmFooterView().showEnd();
		}
		listView.setAdapter(myAdapter);
	}

	@Override
	protected void findViewById(View v) {
		listView = (XListView) v.findViewById(R.id.listview);
		failImg = (ImageView) v.findViewById(R.id.fail_img);
		titleLayout = v.findViewById(R.id.top);
		titleView = (TextView) v.findViewById(R.id.title);
		btnBack = v.findViewById(R.id.back_img);
	}

	@Override
	protected void setListener() {
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// One view sits ahead of the adapter rows, and adapter row 0 is the card strip, so
				// news index k is at click position k+2; positions 0 and 1 do nothing.
				if(newsList.size() == 0 || position <= 1) {
					return;
				}
				if(!NetworkUtil.isNetworkAvailable(Global.context)){
					Util.showToast(R.string.tip_network_unavailable);
					return;
				}
				LatestNews latestNews = newsList.get(position-2);
				Intent intent = Actions.getIntent("app_info_detail");
				intent.putExtra("id", latestNews.getId());
				intent.putExtra("from", latestNews.getResource());
				intent.putExtra("time", latestNews.getTime());
				intent.putExtra("title", latestNews.getTitle());
				startActivity(intent);
			}
		});
		listView.getmFooterView().setState(0);
	}
	
	@Override
	protected void initImmersionBar() {
		super.initImmersionBar();
		
		mImmersionBar.statusBarDarkFont(true, 0.2f)
		.statusBarColor(R.color.white) // 状态栏颜色
		.init();
	}

	@Override
	public void onRefresh() {
		HttpRequestAdapter.getFindCardsMd5(AppConfig.APP_ID);
		if(!isLoading) {
			page = 1;
			num = 10;
			isPullOrLoad = "pull";
			HttpRequestAdapter.getInformationList(AppConfig.APP_ID, page, num);
			isLoading = true;
			listView.setPullLoadEnable(false);
		}
	}

	@Override
	public void onLoadMore() {
		if(!isLoading) {
			if(!isLoadEnd) {
				page = newsList.size()/5 + 1;
				num = 5;
				isPullOrLoad = "load";
				HttpRequestAdapter.getInformationList(AppConfig.APP_ID, page, num);
				listView.setPullRefreshEnable(false);
			}
		}
	}
	
	/**
	 * Row 0 is the card strip and rows 1..n are news items, so the count is n+1 and the card row
	 * shows even when there is no news.
	 */
	private class MyAdapter extends BaseAdapter implements View.OnClickListener{

		@Override
		public int getCount() {
			return newsList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return newsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * Only position 0 uses type 1, the card row.
		 */
		@Override
		public int getItemViewType(int position) {
			if(position > 0) {
				return 0;
			}
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if(getItemViewType(position) != 0) {
				ViewPageHoler holer = null;
				if(convertView == null) {
					holer = new ViewPageHoler();
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.find_cards_item, null);
					holer.loadFail = convertView.findViewById(R.id.load_fail);
					//卡片集合
					holer.cardContainer = (LinearLayout) convertView.findViewById(R.id.card_container);
					
					convertView.setTag(holer);
				}else{
					holer = (ViewPageHoler) convertView.getTag();
				}
				
				// The fail view appears only when the last news reply failed and nothing is left
				// to show.
				if(!isLoadSuccess && newsList.size() == 0) {
					holer.loadFail.setVisibility(View.VISIBLE);
				}else{
					holer.loadFail.setVisibility(View.GONE);
				}
				
				// Retry sends the current page and size again.
				holer.loadFail.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						HttpRequestAdapter.getInformationList(AppConfig.APP_ID, page, num);
					}
				});
				
				// All card views are removed and inflated again on each draw, so a reused row
				// never collects duplicates.
				holer.cardContainer.removeAllViews();
				if(cardsList.size() != 0) {
					for (int i = 0; i < cardsList.size(); i++) {
						View v = LayoutInflater.from(getActivity()).inflate(R.layout.find_card, null);
						RoundImageView roundImg = (RoundImageView) v.findViewById(R.id.card_main);
						TextView subTtile = (TextView) v.findViewById(R.id.subTtile);
						TextView title = (TextView) v.findViewById(R.id.title);
						
						Cards card = cardsList.get(i);
						final String name = card.getName();
						final String subTitleStr = card.getSubTitle();
						final String titleStr = card.getTitle();
						final String url = card.getUrl();
						
						// Card images come from the images folder under the card's name, the same
						// folder whose bitmap cache getFindCardsData clears.
						Drawable drawable = FileUtil.loadImg("findcards_" + AppConfig.APP_ID + File.separator + "images", name);

						holer.cardContainer.addView(v);
						roundImg.setImageDrawable(drawable);
						subTtile.setText(titleStr);
						title.setText(subTitleStr);
						
						v.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The card's name picks the target: SmartScenarios needs a saved
								// login (otherwise the login screen opens), ExperienceMuseum opens
								// its own screen, and any other card opens its url in the web
								// screen.
								if(name.equalsIgnoreCase("SmartScenarios")){
									if(UserManager.isSaveLogin()){
										Intent modeIntent = Actions.getIntent("app_smart_scene_list_new");
										modeIntent.putExtra("title", titleStr);
						    			startActivity(modeIntent);
									}else{
										startActivity(Actions.getIntent("app_login"));
									}
								}else if(name.equalsIgnoreCase("ExperienceMuseum")){
									Intent experMuseumIntent = Actions.getIntent("app_virtual");
									experMuseumIntent.putExtra("title", titleStr);
					    			startActivity(experMuseumIntent);
								}else{
									if(url != null) {
										 //打开web
						    			Intent intent = Actions.getIntent("app_web");
						    			intent.putExtra("url", url);
						    			intent.putExtra("title", titleStr);
						    			startActivity(intent);
									}
								}
							}
						});
					}
				}
			}else {
				ViewHoler holer = null;
				// Rows are looked up in lmap by position, not taken from convertView, so a
				// position always gets back the row first built for it.
				if(lmap.get(position) == null) {
					holer = new ViewHoler();
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.newslist_item, null);
					holer.bgImage = (ImageView) convertView.findViewById(R.id.iv_bg);
					holer.contentView = (TextView) convertView.findViewById(R.id.content_tv);
					holer.timeView = (TextView) convertView.findViewById(R.id.time_tv);
					convertView.setTag(holer);
					lmap.put(position, convertView);
					convertView.setTag(holer);
				}else{
					convertView = (View) lmap.get(position);
					holer = (ViewHoler) convertView.getTag();
				}
				//初始化数据
				LatestNews latestNews = newsList.get(position-1);
				String imageUrl=latestNews.getUrl();
				// Takes the text after the last "/" (".../img/a.jpg" gives "a.jpg") and then
				// normalises it with Util.getSimpleNameOfPic.
				String imgName=imageUrl.substring(imageUrl.lastIndexOf("/")+1);
				imgName = Util.getSimpleNameOfPic(imgName);
				final String dir = "findcards_" + AppConfig.APP_ID + File.separator + "information";
				if(FileUtil.sdcardFileExist(dir, imgName)) {
					Bitmap bitmap = FileUtil.loadImgBitmap(dir, imgName);
					if(bitmap != null) {
						holer.bgImage.setImageDrawable(FileUtil.BitmapToDrawable(bitmap));
					}else {
						FileUtil.deleteSdcardFile(dir, imgName);
						notifyDataSetChanged();
					}
				}else{
					bgImg.put(imgName, position);
					imgView.put(position, holer.bgImage);
					// The Handler is built in getView on the UI thread, so its callback runs there
					// too; message 1 carries the saved file name, which leads back through bgImg
					// to the waiting ImageView.
					Handler handler=new Handler(new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							switch (msg.what) {
							case 1:
								String fileName = (String) msg.obj;
								int itemId = bgImg.get(fileName);
								ImageView view = imgView.get(itemId);
								view.setImageDrawable(FileUtil.loadImg(dir, fileName));
								break;
							}
							return true;
						}
					});
					HttpRequestAdapter.downloadFile(imageUrl, dir, handler);
				}
				holer.contentView.setText(latestNews.getTitle());//title
				// The time is a string of seconds, multiplied by 1000 to get milliseconds; text
				// that is not a number makes parseLong throw.
				String time = Util.formatTime(Long.parseLong(latestNews.getTime())*1000, "yyyy-MM-dd HH:mm");
				holer.timeView.setText(time);//time
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		mHandler.removeSelf(mHandler);
	}
	
	/**
	 * Rebuilds cardsList from the "data" array; name, subTitle and title are required, so a
	 * missing one throws, ending the loop with the cards read so far kept, while url is optional.
	 * A missing file leaves the list empty.
	 */
	protected void getFindCardsData(boolean isLoaded) {
		cardsList.clear();
		String result = FileUtil.readSdcardFileContent("findcards_" + AppConfig.APP_ID, "cards_" + AppConfig.APP_ID + ".json");
		if(result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				JSONArray array = jsonObject.getJSONArray("data");
				final String cardsImgDir = "findcards_" + AppConfig.APP_ID + File.separator + "images";
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					String name = object.getString("name");
					String subTitle = object.getString("subTitle");
					String title = object.getString("title");
					String url = object.optString("url");
					Cards cards = new Cards(name, subTitle, title, url);
					cardsList.add(cards);
					
					if(isLoaded) {
						BitmapCache.instance().cleanCache(cardsImgDir+name);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Stored as the card row's tag; getView uses only loadFail and cardContainer.
	 */
	private class ViewPageHoler {
		private RelativeLayout airQuantity;
		private RelativeLayout cloudMenu;
		private RelativeLayout modeTxt;
		private RelativeLayout experienceDevice;
		private View loadFail;
		private LinearLayout cardContainer;
	}
	
	/**
	 * Holds one entry of the card JSON, and its fields are set only in the constructor.
	 */
	public class Cards {
		private String name;
		private String subTitle;
		private String title;
		private String url;

		public Cards(String name, String subTitle, String title, String url) {
			super();
			this.name = name;
			this.subTitle = subTitle;
			this.title = title;
			this.url = url;
		}
		/**
		 * @return the url
		 */
		public String getUrl() {
			return url;
		}
		/**
		 * @return the name
		 */
		public String getName() {
			return name;
		}
		/**
		 * @return the subTitle
		 */
		public String getSubTitle() {
			return subTitle;
		}
		/**
		 * @return the title
		 */
		public String getTitle() {
			return title;
		}
		
	}

	/**
	 * Stored as each news row's tag so the row's views are found once.
	 */
	private class ViewHoler {
		private ImageView bgImage;
		private TextView contentView;
		private TextView timeView;
	}
}
