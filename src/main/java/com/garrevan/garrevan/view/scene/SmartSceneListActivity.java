/*
 * Shows two pages in a pager, a scene list fragment and a scene record fragment, with the two
 * title views acting as tabs. An add button starts the screen registered under
 * "app_smart_scene_add_new". The pager's page-change listener keeps current and the title colours
 * in step with the visible page. Title clicks, the jumpRecord intent extra and a matching refresh
 * message all change pages through setCurrentItem.
 */
package com.garrevan.garrevan.view.scene;

import android.content.Intent;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.garrevan.base.define.ID;
import com.garrevan.baseapp.R;
import com.garrevan.view.widget.CustomViewPager;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SmartSceneListActivity extends BaseActivity implements View.OnClickListener {
    private CustomViewPager viewPager;
    private PagerAdapter adapter;
    private List<Fragment> list;
    private View add;
    private TextView title1;
    private TextView title2;
    /**
     * Index of the selected page, 0 for the list and 1 for the record; it starts at 0 to match the
     * pager's first page and is changed only in onPageSelected.
     */
    private int current;

    @Override
    protected void handleMsg(Message msg) {
        switch (msg.what) {
            case ID.LOCATION_SCENE_DATA_REFRESH:
                // Switches to the record page only while the list page is showing and the Integer
                // payload equals the refresh id. This handler never calls the parent handler, so
                // every message stops here.
                if (current == 0 && msg.obj instanceof Integer) {
                    if ((Integer) msg.obj == msg.what) {
                        viewPager.setCurrentItem(1);
                    }
                }
                break;
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_smart_scene_list_new);
    }

    @Override
    protected void findViewById() {
        add = findViewById(R.id.btn_fun1);
        title1 = (TextView) findViewById(R.id.title);
        title2 = (TextView) findViewById(R.id.title2);
        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
    }

    @Override
    protected void setListener() {
        add.setOnClickListener(this);
        title1.setOnClickListener(this);
        title2.setOnClickListener(this);
    }

    @Override
    protected void processLogic() throws Exception {

        list = new ArrayList<>();
        list.add(new SmartSceneListFragment());
        list.add(new SmartSceneRecordFragment());

        // Serves fragments from the fixed two-element list, so getCount is 2 and positions 0 and 1
        // map to the list and record fragments.
        adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return list.get(position);
            }

            @Override
            public int getCount() {
                return list.size();
            }

        };
        viewPager.setAdapter(adapter);
        // A limit of 2 covers both pages, so neither fragment is torn down while the other is
        // shown.
        viewPager.setOffscreenPageLimit(2);
        // Registered before the jumpRecord check so that a jump to page 1 also reaches
        // onPageSelected and updates current and the titles.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The selected title gets txt_title and the other gets txt_title_gray.
                current = position;
                switch (current) {
                    case 0:
                        title1.setTextColor(getResources().getColor(R.color.txt_title));
                        title2.setTextColor(getResources().getColor(R.color.txt_title_gray));
                        break;
                    case 1:
                        title1.setTextColor(getResources().getColor(R.color.txt_title_gray));
                        title2.setTextColor(getResources().getColor(R.color.txt_title));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        if (getIntent().getBooleanExtra("jumpRecord", false)) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_fun1) {
            Intent intent = Actions.getIntent("app_smart_scene_add_new");
            // Passes 3 under isAddOrLookOrEdit to the started screen.
            intent.putExtra("isAddOrLookOrEdit", 3);
            startActivity(intent);
        } else if (id == R.id.title) {
            // Tapping the title that is already selected does nothing.
            if (current == 1) {
                viewPager.setCurrentItem(0);
            }
        } else if (id == R.id.title2) {
            if (current == 0) {
                viewPager.setCurrentItem(1);
            }
        }

    }
}
