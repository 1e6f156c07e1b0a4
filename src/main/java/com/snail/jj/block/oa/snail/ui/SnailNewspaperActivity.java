/*
 * Renders a fixed block of HTML-formatted text in a TextView under an action bar that has a title
 * and a back button. onCreate inflates the layout, sets up the bar, then parses the markup with
 * Html.fromHtml and shows it in the news view.
 */
package com.snail.jj.block.oa.snail.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;

public class SnailNewspaperActivity extends BaseFragmentActivity {

    /**
     * Each line starts with two non-breaking spaces and ends with a hard <br/>, so line breaks
     * come from the markup rather than TextView wrapping; the font tag becomes a colored span
     * after parsing.
     */
    private static final String NEWS_TEXT = "&nbsp;&nbsp;<font color='#ec6106'>蜗牛数字</font>是蜗牛公司官方微信公<br/>&nbsp;&nbsp;众平台，致力于为每位读者提供<br/>&nbsp;&nbsp;蜗牛公司的实时动态，产品介绍<br/>&nbsp;&nbsp;以及招聘服务，同时全方位解读<br/>&nbsp;&nbsp;互联网行业热点事件，带来时下<br/>&nbsp;&nbsp;最热门的木地生活动态，为读者<br/>&nbsp;&nbsp;构建一个综合性的服务性信息平<br/>&nbsp;&nbsp;台。";

    private TextView mNewsText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newspaper);
        initActionBar();
        mNewsText = (TextView) findViewById(R.id.news_text);
        mNewsText.setText(Html.fromHtml(NEWS_TEXT));
    }

    private void initActionBar() {
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.TEXT);
        // An empty menu text keeps the TEXT menu slot blank, leaving only the back button and
        // title.
        setActionbarMenuText("");
        setActionbarBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setActionbarTitle(getString(R.string.snail_news_title));
    }
}
