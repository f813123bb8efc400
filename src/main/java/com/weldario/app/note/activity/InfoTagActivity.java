package com.weldario.app.note.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.weldario.app.unit.activity.PlainActivity;
import com.weldario.mark.app.R;
import com.weldario.mark.model.manager.DataManager;

import java.util.ArrayList;

/**
 * The tags of the entries of the extra "data_category" (all categories without it). A tap on a
 * tag starts the extra "tag_click_intent_action" with that tag as "tagName"; without the action
 * a tap opens nothing.
 */
public class InfoTagActivity extends PlainActivity {

    @Override
    protected int getContentLayout() {
        return R.layout.act_info_tag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> tags = DataManager.getTags(getIntent().getStringExtra("data_category"));
        final String action = getIntent().getStringExtra("tag_click_intent_action");
        ListView lv_tags = (ListView) findViewById(R.id.lv_tags);
        lv_tags.setEmptyView(findViewById(R.id.tv_no_tag));
        lv_tags.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, tags));
        lv_tags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (action != null) {
                    Intent intent = new Intent(action);
                    intent.setPackage(getPackageName());
                    intent.putExtra("tagName", tags.get(position));
                    startActivity(intent);
                }
            }
        });
    }
}
