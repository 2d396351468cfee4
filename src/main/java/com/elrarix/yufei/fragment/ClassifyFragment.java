/*
 * Shows a category list beside a grid of brands, both filled by xUtils HTTP calls. After
 * injection, init wires the two adapters and requests the top categories. On success these are
 * added to classifyList, the first is marked selected, and its brands are requested. Tapping a
 * category row requests brands again, replacing the grid contents. Tapping a brand opens the
 * search result screen with that brand's id.
 */
package com.elrarix.yufei.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.activity.SearchResultActivity;
import com.elrarix.yufei.adapter.BrandAdapter;
import com.elrarix.yufei.adapter.ClassifyAdapter;
import com.elrarix.yufei.bean.Brand;
import com.elrarix.yufei.bean.TypeBeanRet;
import com.elrarix.yufei.bean.ret.BrandsRet;
import com.elrarix.yufei.util.ToastUtil;
import com.elrarix.yufei.widget.MyProgressDialog;
import com.elrarix.yufei.widget.RecyclerViewNew;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_classify)
public class ClassifyFragment extends BaseFragment {

    /**
     * These views are bound by BaseFragment's injection before onViewCreated calls init, so init
     * must not run any earlier.
     */
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.rv_type)
    private RecyclerViewNew rv_type;
    @ViewInject(R.id.gridview)
    private GridView gridView;

    private ClassifyAdapter classifyAdapter;
    private BrandAdapter brandAdapter;
    private int flag = 1;

    private List<TypeBeanRet.TypeBean> classifyList = new ArrayList<>();

    private MyProgressDialog dialog;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dialog = MyProgressDialog.createDialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        init();
    }

    /**
     * Attaches an empty argument Bundle, so getArguments() returns non-null.
     */
    public static ClassifyFragment newInstance() {

        Bundle args = new Bundle();

        ClassifyFragment fragment = new ClassifyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void init() {
        // The shared title bar's back arrow is hidden, and the title is set to the category
        // caption.
        back.setVisibility(View.GONE);
        title.setText("分类");

        // The grid starts empty; getbrand fills it once a category is known.
        List<Brand> listData = new ArrayList<Brand>();

        brandAdapter = new BrandAdapter(getActivity(), R.layout.item_brand_layout, listData);
        gridView.setAdapter(brandAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the Brand from the adapter at the tapped position, so it reflects whatever
                // the latest getbrand put into the grid.
                Brand brand = (Brand) parent.getAdapter().getItem(position);

                Intent intent = new Intent();
                intent.setClass(getActivity(), SearchResultActivity.class);
                // The id travels as a String extra named brand, e.g. id 7 becomes "7".
                intent.putExtra("brand",String.valueOf(brand.getId()));
                startActivity(intent);
            }
        });


        classifyAdapter = new ClassifyAdapter(getActivity(), classifyList);
        rv_type.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_type.setAdapter(classifyAdapter);

        classifyAdapter.setOnItemClickListener(new ClassifyAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                getbrand(position);
            }
        });

        // x.http().post returns at once and the reply is handled in the callback, so this thread
        // only issues the request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getBrandTop();
            }
        }).start();


    }


    private void getBrandTop() {
        String url = "http://api.shop.example/?api/getBrandTop/YOUR_API_KEY/11/";
        RequestParams requestParams = new RequestParams(url);

        // Sent without parameters; the body is parsed into TypeBeanRet.
        x.http().post(requestParams, new Callback.CommonCallback<TypeBeanRet>() {
            @Override
            public void onSuccess(TypeBeanRet result) {

                // Only ret 1 with a non-null, non-empty data list changes anything; other replies
                // and errors leave the screen as it is.
                if (result.getRet() == 1) {

                    if (result.getData() != null) {
                        if (result.getData().size() > 0) {
                            for (int i = 0; i < result.getData().size(); i++) {
                                // classifyList is the same list given to classifyAdapter, so added
                                // items appear after the notify below.
                                classifyList.add(result.getData().get(i));
                            }

                            // the first category starts selected and its brands are loaded
                            classifyList.get(0).selected = 1;
                            classifyAdapter.notifyDataSetChanged();
                            // Requests brands by the first category's id, e.g. a first category
                            // with id 3 sends type=3.
                            getbrand(result.getData().get(0).getId());
                        }
                    }

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Fetches the brands of one category by GET with a type query parameter and replaces the grid
     * contents on success.
     */
    private void getbrand(int type) {
        RequestParams params = new RequestParams("http://api.shop.example/?api/getbrand/YOUR_API_KEY/11/");
        params.addParameter("type", type);

        x.http().get(params, new Callback.CommonCallback<BrandsRet>() {
            @Override
            public void onSuccess(BrandsRet result) {
                // A null parse result is reported as a network failure; ret 0 shows the server's
                // message and ret 1 fills the grid.
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", getActivity());
                    return;
                }
                if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(), getActivity());
                } else if (result.getRet() == 1) {
                    // Cleared first, so brands of the previously chosen category do not remain
                    // next to the new ones.
                    brandAdapter.clear();
                    brandAdapter.addAll(result.getBrands());
                    brandAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Public entry for code outside this fragment to load brands for a category id; it only
     * delegates to getbrand.
     */
    public void getBrand(int id) {
        getbrand(id);
    }

}
