/*
 * Search entry screen: it lists stored search history and hot keywords fetched from the server,
 * and opens SearchResultActivity with the chosen keyword in the "key" extra. History is one
 * comma-joined string under "text" in the "history" preferences, newest first; a keyword is added
 * at the front only if no stored entry matches it exactly. A keyword comes from a hot-grid tap, a
 * history tap or a keyboard action, and the clear button wipes the stored history and the
 * on-screen list.
 */
package com.elrarix.yufei.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.adapter.HotAdapter;
import com.elrarix.yufei.adapter.StringAdapter;
import com.elrarix.yufei.bean.Content;
import com.elrarix.yufei.bean.ret.ContentRet;
import com.elrarix.yufei.util.ToastUtil;
import com.elrarix.yufei.widget.ClearEditText;
import com.elrarix.yufei.widget.NoScrollGridView;
import com.elrarix.yufei.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_search)
public class SearchActivity extends BaseActivity {
    @ViewInject(R.id.search)
    private ClearEditText search;
    @ViewInject(R.id.hot_search)
    private NoScrollGridView gridView;
    @ViewInject(R.id.search_record)
    private NoScrollListView listView;
    private HotAdapter hotadapter;
    private StringAdapter adapter;
    @ViewInject(R.id.clear_history)
    private TextView clear;
    @ViewInject(R.id.noresult)
    private TextView noresult;
    /**
     * Preferences file "history"; the code reads and writes only the "text" key.
     */
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        sp = getSharedPreferences("history", Context.MODE_PRIVATE);
        // Empty default means there is no history yet.
        final String hitory = sp.getString("text", "");
        List<String> list_hot = new ArrayList<>();
        adapter = new StringAdapter(this, R.layout.listitem_rencently_layout, list_hot);
        // With no history the list is hidden, a no-record message is shown and the adapter is not
        // attached.
        if (hitory.equals("") || hitory.equals(null)) {
            listView.setVisibility(View.GONE);
            noresult.setVisibility(View.VISIBLE);
            clear.setVisibility(View.GONE);
        } else {
            // "shoes,bag" splits to ["shoes","bag"]; addAll copies them into the adapter.
            list_hot = Arrays.asList(hitory.split(","));
            adapter.addAll(list_hot);
            listView.setAdapter(adapter);
        }
        // The hot grid starts empty and is filled when gethot returns.
        List<Content> list = new ArrayList<>();

        hotadapter = new HotAdapter(this, R.layout.listitem_search_layout, list);
        gridView.setAdapter(hotadapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Content content = (Content) parent.getAdapter().getItem(position);
                boolean exists = false;
                // Splitting an empty history gives one empty entry, so no non-empty keyword
                // matches it.
                List<String> stored = Arrays.asList(sp.getString("text", "").split(","));
                for (int i = 0; i < stored.size(); i++) {
                    String index = stored.get(i);
                    if (content.getContent().equals(index)) {
                        exists = true;
                    }
                }
                if (exists == false) {
                    SharedPreferences.Editor editor = sp.edit();
                    // The new keyword goes first: with "bag" stored, tapping "shoes" stores
                    // "shoes,bag". A keyword containing a comma is read back later as two entries.
                    StringBuilder builder = new StringBuilder(content.getContent());
                    if (!sp.getString("text", "").equals("")) {
                        builder.append("," + sp.getString("text", ""));
                    }
                    editor.putString("text", builder.toString());
                    editor.commit();
                }
                Intent intent = new Intent();
                intent.setClass(SearchActivity.this, SearchResultActivity.class);
                intent.putExtra("key", content.getContent());
                startActivity(intent);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // History rows hold plain strings, which are passed on unchanged and are not added
                // to history again.
                String history = (String) parent.getAdapter().getItem(position);
                Intent intent = new Intent();
                intent.setClass(SearchActivity.this, SearchResultActivity.class);
                intent.putExtra("key", history);
                startActivity(intent);
            }
        });
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any of five keyboard actions starts a search; returning false lets the editor's
                // default handling continue.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_NEXT ||
                        actionId == EditorInfo.IME_ACTION_SEND) {
                    // The keyword is not trimmed, so "a" and " a" are stored as separate entries.
                    String keyword = search.getText().toString();
                    if (!keyword.equals("") && !keyword.equals(null)) {
                        boolean exists = false;
                        List<String> stored = Arrays.asList(sp.getString("text", "").split(","));
                        for (int i = 0; i < stored.size(); i++) {
                            String index = stored.get(i);
                            if (keyword.equals(index)) {
                                exists = true;
                            }
                        }
                        if (exists == false) {
                            SharedPreferences.Editor editor = sp.edit();
                            StringBuilder builder = new StringBuilder(keyword);
                            if (!sp.getString("text", "").equals("")) {
                                builder.append("," + sp.getString("text", ""));
                            }
                            editor.putString("text", builder.toString());
                            editor.commit();
                        }
                        Intent intent = new Intent();
                        intent.setClass(SearchActivity.this, SearchResultActivity.class);
                        intent.putExtra("key", keyword);
                        startActivity(intent);
                    } else {
                        ToastUtil.showToast("请输入搜索关键词", SearchActivity.this);
                    }
                }
                return false;
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sp.edit();
                // Removes every key in the history file, not only "text".
                editor.clear();
                editor.commit();
                // The list view stays visible but empty while the no-record message appears.
                adapter.clear();
                adapter.notifyDataSetChanged();
                noresult.setVisibility(View.VISIBLE);
                clear.setVisibility(View.GONE);
            }
        });
        gethot();
    }

    private void gethot() {
        RequestParams params = new RequestParams("http://api.example/?api/gethotsearch/YOUR_API_KEY/11/");
        // Sends qu=10 with the hot search request.
        params.addParameter("qu", 10);
        x.http().get(params, new Callback.CommonCallback<ContentRet>() {
            @Override
            public void onSuccess(ContentRet result) {
                // Null or ret 0 gives a toast; ret 1 replaces the grid's items; request errors are
                // ignored and leave the grid as it was.
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", SearchActivity.this);
                } else if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(), SearchActivity.this);
                } else if (result.getRet() == 1) {
                    hotadapter.clear();
                    hotadapter.addAll(result.getHots());
                    hotadapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Event(type = View.OnClickListener.class, value = R.id.cancel)
    private void fin(View v) {
        // Focus leaves the search field before the screen closes.
        search.clearFocus();
        finish();
    }
}
