/*
 * Builds a help menu from two parallel string-array resources, shows it in a list, and opens the
 * chosen entry's page in WebViewActivity. onCreate sets the layout and injects the views before
 * initViews, which needs those fields to be non-null. initViews fills menuItemList, which the
 * adapter reads by position for the row count, the row contents and the clicked item. A click
 * checks the network first, then passes the title and url to clickItem, which launches the page
 * only when the url is non-empty.
 */
package com.norrovan.csp.customer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleSaveTextView;
import com.norrovan.csp.customer.view.CustomerTitleTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：帮助界面
 */
public class UsingHelpActivity extends BaseActivity {

    /**
     * Shared by the adapter and the click listener; filled once in initViews and not changed
     * afterwards.
     */
    private List<MenuItem> menuItemList = new ArrayList<>();
    private UsingHelpAdapter mAdapter;

    CustomerTitleTextView commonEditTitle;
    CustomerTitleBackButton commonEditLeftBtn;
    CustomerTitleSaveTextView commonEditRightBtn;
    ListView usingHelpList;

    /**
     * One menu row: the title from using_help and the url from using_help_url at the same index.
     */
    private class MenuItem {
        public String title;
        public String url;
    }

    /**
     * Holds a row's child views on the row's tag, so reused rows skip findViewById.
     */
    private class ViewHolder {
        public ImageView rightIco;
        public TextView title;
        public View rootView;
    }

    private class UsingHelpAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menuItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return menuItemList.get(position);
        }

        /**
         * Every row reports id 0; the click listener looks items up by position instead.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder viewHolder;
            // A null convertView means there is no row to reuse, so a new one is inflated and its
            // holder built; otherwise the holder stored in the tag is taken back.
            if(row == null){
                row = LayoutInflater.from(UsingHelpActivity.this).inflate(R.layout.usinghelp_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.rightIco = (ImageView)row.findViewById(R.id.right_ico);
                viewHolder.title = (TextView)row.findViewById(R.id.title);
                viewHolder.rootView = row.findViewById(R.id.root_view);
                row.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) row.getTag();
            }

            // Rows at positions 0, 10, 20 and so on get a plain colored background, a hidden arrow
            // icon and the secondary text color; all other rows get the selectable cell
            // background. Both branches set all three properties because a reused row would
            // otherwise keep the previous row's style.
            if (position % 10 == 0) {
                viewHolder.rootView.setBackgroundColor(getResources().getColor(R.color.select_txt_bg));
                viewHolder.rightIco.setVisibility(View.INVISIBLE);
                viewHolder.title.setTextColor(getResources()
                        .getColor(R.color.second_txt));
            } else {
                viewHolder.rootView.setBackgroundResource(R.drawable.cell_select);
                viewHolder.rightIco.setVisibility(View.VISIBLE);
                viewHolder.title.setTextColor(getResources().getColor(R.color.black));
            }

            viewHolder.title.setText(menuItemList.get(position).title);
            return row;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.using_help_activity);
        ButterKnife.inject(this);

        initViews();
    }

    private void initViews() {
        commonEditRightBtn.setVisibility(View.INVISIBLE);
        commonEditTitle.setText("帮助");
        commonEditLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The url array is indexed up to the title array's length, so it must have at least as
        // many entries; for example, three titles and two urls throws at i = 2.
        String[] usingHelper = getResources().getStringArray(R.array.using_help);
        String[] urls = getResources().getStringArray(R.array.using_help_url);
        for(int i =0; i < usingHelper.length; i++) {
            MenuItem item = new MenuItem();
            item.title = usingHelper[i];
            item.url = urls[i];
            menuItemList.add(item);
        }

        mAdapter = new UsingHelpAdapter();
        usingHelpList.setAdapter(mAdapter);

        usingHelpList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuItem item = (MenuItem) mAdapter.getItem(position);
                // With no network the user only gets an alert and nothing is opened.
                if(!isNetWorkOk()) {
                    alert(getString(R.string.no_net_error));
                } else {
                    clickItem(item.title, item.url);
                }
            }
        });
    }

    private void clickItem(String title, String url) {
        // A null or empty url makes the click do nothing, so rows without a url act as plain
        // labels.
        if(!TextUtils.isEmpty(url)) { // 跳webview
            startWebViewActivity(title,url);
        }
    }

    private void startWebViewActivity(String title, String url) {
        Intent intent = new Intent();
        intent.setClass(this, WebViewActivity.class);
        // The page starts in a new task if needed, an existing WebViewActivity is brought to the
        // front rather than stacked again, and the transition animation is skipped.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The receiving activity must read these extras under the same keys: page_title, page_url
        // and hide_right_button.
        intent.putExtra("page_title",title);
        intent.putExtra("page_url", url);
        intent.putExtra("hide_right_button", true);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
