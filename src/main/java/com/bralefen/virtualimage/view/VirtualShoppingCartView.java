/*
 * A cart panel that lists goods in a RecyclerView, lets the user tick rows and pick a price option
 * per row, and posts the ticked rows either as a purchase or as a gift to an author. Per-row state
 * lives in parallel lists indexed like goodsList: priceTypes holds the chosen price type and
 * selectedFlags the tick state. setCartData must fill these lists before the adapter binds rows.
 * Row clicks change them, then updateTotal recomputes the count and amount shown in the footer.
 * The footer button builds a JSON body from the ticked rows and posts it, and the response drives
 * a success dialog and the listener callbacks.
 */
package com.bralefen.virtualimage.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.utils.DcsnManager;
import com.bralefen.utils.ToastUtils;
import com.bralefen.virtualimage.info.VirtualBuyNewGoodsRequestInfo;
import com.bralefen.virtualimage.info.VirtualGiveNewGoodsRequestInfo;
import com.bralefen.virtualimage.info.VirtualGoodsInfo;
import com.bralefen.virtualimage.listener.IVirtualMallOnClickListener;
import com.bralefen.virtualimage.manager.VirtualConfig;
import com.bralefen.virtualimage.manager.VirtualGoodsListManager;
import com.bralefen.virtualimage.manager.VirtualMineListManager;
import com.bralefen.virtualimage.request.VirtualCartBuyPostJsonRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VirtualShoppingCartView extends RelativeLayout implements View.OnClickListener {

    private RecyclerView recyclerView;
    private CartRecyclerViewAdapter adapter;
    private Context context;
    /**
     * Copy of the items passed to setCartData; index i here is index i in priceTypes and
     * selectedFlags, so the three lists must keep the same length.
     */
    private List<VirtualGoodsInfo> goodsList = new ArrayList<>();
    /**
     * Chosen price type per row, initialised from each item's first price config and replaced when
     * a price option is clicked; updateTotal and the request builders read it by index.
     */
    private List<String> priceTypes = new ArrayList<>();
    /**
     * Tick state per row; setCartData sets every entry to true.
     */
    private List<Boolean> selectedFlags = new ArrayList<>();
    /**
     * Snapshot of ticked rows taken when a request is built; the success dialog and the response
     * handler read it after the asynchronous call returns, so it reflects the most recent buy or
     * give.
     */
    private List<VirtualGoodsInfo> selectedGoods = new ArrayList<>();
    /**
     * Units of the ticked rows, captured with selectedGoods; after a successful purchase each one
     * is added to the owned-items manager.
     */
    private List<String> selectedUnits = new ArrayList<>();

    private TextView countView;
    private TextView beanCountView;
    private TextView buyButton;

    private IVirtualMallOnClickListener clickListener = null;

    private String authorId = null;//不为空则是要赠送道具给主播
    private String authorGender = null;
    /**
     * Derived from authorId in setCartData; in gift mode, items the author already has are priced
     * at zero and hidden from option picking, and the flag is passed to every listener callback.
     */
    private boolean isGift = false;

    /**
     * Current amount of the ticked rows, written by setCartData and updateTotal and sent as the
     * request amount; gifting is refused while it is 0.
     */
    private int totalAmount = 0;

    /**
     * Created lazily on first success and reset to null on dismiss, so the next success builds a
     * fresh dialog.
     */
    private VirtualCustomDialog buySuccessDialog = null;
    private VirtualGiveSuccessDialog giveSuccessDialog = null;

    public VirtualShoppingCartView(Context context, AttributeSet attrs) {
        // Delegates with a default style attribute of 0 so both constructors run initView.
        this(context, attrs, 0);
    }

    public VirtualShoppingCartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    /**
     * Inflates the layout into this view and wires the list and button; the adapter reads the
     * outer lists directly, so it can be attached before any data exists.
     */
    private void initView(Context context) {
        this.context = context;

        View.inflate(context, R.layout.virtual_shopping_cart_view, this);
        recyclerView = findViewById(R.id.cart_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new CartRecyclerViewAdapter(context);
        recyclerView.setAdapter(adapter);

        countView = findViewById(R.id.cart_goods_count);
        beanCountView = findViewById(R.id.cart_total_amount);

        buyButton = findViewById(R.id.cart_buy_button);
        buyButton.setOnClickListener(this);
    }

    /**
     * Sets the mode, then replaces all row state. An empty authorUid means purchase mode, anything
     * else gift mode. With a null goodsList the old rows, totals and footer stay, but the mode and
     * button label still change and the adapter is refreshed. Each item needs at least one price
     * config because get(0) is read. Example in gift mode: items costing 10, 20 and 30 with the
     * author already owning the second give a total of 40 and a count of 3.
     */
    public void setCartData(List<VirtualGoodsInfo> goodsList, String authorUid, String authorGender) {
        authorId = authorUid;
        this.authorGender = authorGender;
        if (TextUtils.isEmpty(authorId)) {
            buyButton.setText("购买");

            isGift = false;
        } else {
            buyButton.setText("赠送");

            isGift = true;
        }

        if (goodsList != null) {
            this.goodsList.clear();
            this.goodsList.addAll(goodsList);

            priceTypes.clear();
            selectedFlags.clear();
            // Local total that shadows the field; it is copied into the field once the loop ends.
            int totalAmount = 0;
            for (int i=0; i<this.goodsList.size(); i++) {
                priceTypes.add(this.goodsList.get(i).getPriceConfig().get(0).getType());
                selectedFlags.add(true);
                // Purchase mode counts every item; gift mode skips items the author already has,
                // which bind shows as 0.
                if (!isGift || !this.goodsList.get(i).isAnchorHas()) {
                    totalAmount += this.goodsList.get(i).getPriceConfig().get(0).getAmount();
                }

                // Marks each item's unit with state false in the goods list manager.
                VirtualGoodsListManager.getInstance().setUnitState(this.goodsList.get(i).getUnit(), false);
            }

            this.totalAmount = totalAmount;

            // Every row starts ticked, so the count is the full list size.
            countView.setText(goodsList.size() + "个道具");
            beanCountView.setText(totalAmount + "豆");

            // An empty cart disables the button, so onClick cannot post an empty request from
            // here.
            if(goodsList.size() > 0){
                buyButton.setEnabled(true);
            }else {
                buyButton.setEnabled(false);
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Purchase mode posts directly. Gift mode first requires a positive total, so a selection
        // made only of items the author already owns shows a toast instead. The noble setting from
        // VirtualConfig picks the deduct type in both paths.
        if (v.getId() == R.id.cart_buy_button) {
            if (TextUtils.isEmpty(authorId)) {
                buy(VirtualConfig.isNobleUsed());
            } else {
                if (totalAmount > 0) {
                    give(VirtualConfig.isNobleUsed());
                } else {
                    ToastUtils.showToast(getContext(), "选中商品总价大于0豆才可赠送哦");
                }
            }
        }
    }

    public void setOnMallClickListener(IVirtualMallOnClickListener listener) {
        clickListener = listener;
    }

    /**
     * 立即购买
     */
    private void buy(boolean isNobleUsed) {
        // Collects only ticked rows, pairing each goods id with that row's chosen price type.
        // parseInt throws on a non-numeric goods id.
        VirtualBuyNewGoodsRequestInfo buyGoodsInfo = new VirtualBuyNewGoodsRequestInfo();
        List<VirtualBuyNewGoodsRequestInfo.GoodsBean> goods = new ArrayList<>();
        selectedGoods.clear();
        selectedUnits.clear();
        for (int i=0; i<selectedFlags.size(); i++) {
            if (selectedFlags.get(i)) {
                VirtualBuyNewGoodsRequestInfo.GoodsBean goodsInfo = new VirtualBuyNewGoodsRequestInfo.GoodsBean();
                goodsInfo.setGoodsId(Integer.parseInt(goodsList.get(i).getGoodsId()));
                goodsInfo.setPriceType(priceTypes.get(i));
                goods.add(goodsInfo);

                selectedGoods.add(goodsList.get(i));
                selectedUnits.add(goodsList.get(i).getUnit());
            }
        }

        // Nothing ticked: return before onRequestStart, so the listener sees no start without a
        // matching end.
        if (goods.size() == 0) {
            return;
        }

        buyGoodsInfo.setGoods(goods);
        buyGoodsInfo.setDcsn(DcsnManager.getDcsn("e", "image", "goods"));
        // Deduct type 1 is used when the noble option is on and 2 otherwise; give uses the same
        // mapping.
        if (isNobleUsed) {
            buyGoodsInfo.setDeductType(1);
        } else {
            buyGoodsInfo.setDeductType(2);
        }
        // Uses the cached total from setCartData or updateTotal rather than recomputing it from
        // the rows.
        buyGoodsInfo.setAmount(totalAmount);

        String postInfo = new Gson().toJson(buyGoodsInfo);
        postBuy(postInfo);
    }

    /**
     * Calls onRequestStart first, then builds the URL and sends the request asynchronously. Every
     * outcome of the response ends in exactly one onRequestSuccess or onRequestFailed. When the
     * URL constant is empty nothing is sent, and no end callback follows the start.
     */
    public void postBuy(String postInfo){
        if (clickListener != null){
            clickListener.onRequestStart(isGift);
        }

        JsonRequestListener requestListener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // Success needs errno 0, a data field that parses as a JSON object, and a
                    // success key that is true; anything short of that becomes a failure.
                    if (jsonObject != null && jsonObject.optInt("errno") == 0) {
                        String data = jsonObject.optString("data");
                        // optString returns an empty string, not null, when data is missing; that
                        // string makes the JSONObject constructor throw, which ends in the catch
                        // path.
                        if (data != null) {
                            JSONObject dataJson = new JSONObject(data);
                            if (dataJson.has("success")) {
                                if (dataJson.getBoolean("success")) {
                                    // The dialog is shown before the listener hears of the
                                    // success, and it displays the selectedGoods snapshot.
                                    showBuySuccessDialog();

                                    // 更新我的道具列表
                                    for (int i = 0; i < selectedUnits.size(); i++) {
                                        // Records each bought unit as owned so other views using
                                        // the owned-items manager see it without a reload.
                                        VirtualMineListManager.getInstance().addUnit(selectedUnits.get(i));
                                    }

                                    if (clickListener != null){
                                        clickListener.onRequestSuccess(isGift);
                                    }

                                    // Returning here keeps the code below, which reports failure,
                                    // from running after a success.
                                    return;
                                }
                            }

                            // Reached when success is false or missing; it is reported with errno
                            // 0 and the server's errmsg.
                            onFailure(null, 0, jsonObject.optString("errmsg"), null);
                            return;
                        }
                    } else if (jsonObject != null) {
                        // Handling ends after this failure callback, so the parse-error toast
                        // below is not shown.
                        onFailure(null, jsonObject.optInt("errno"), jsonObject.optString("errmsg"), null);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached on a null response or a parse exception. Both report a failure before
                // this toast.
                onFailure(null, 0, "", null);
                ToastUtils.showToast(BaseApplication.getContext(), "购买结果数据解析失败", true);
            }

            @Override
            public void onFailure(HttpError httpError, int errno, String err, JSONObject jsonObject) {
                // Forwards to the listener with the current isGift value, read when the callback
                // runs rather than when the request was sent.
                if (clickListener != null){
                    clickListener.onRequestFailed(isGift, errno, err);
                }
            }
        };

        // Turns the base URL into one ready to take a query and then appends the common
        // parameters. Example: base /cart/buy becomes /cart/buy?, which already ends in '?', so no
        // '&' is added; common params ?x=1 lose the leading '?', giving /cart/buy?x=1. A base of
        // /cart/buy?k=v gets '&' and becomes /cart/buy?k=v&x=1.
        String url = HttpConstant.VirtualImage.CART_BUY;
        if (!TextUtils.isEmpty(url)) {
            if (!url.contains("?")) {
                url = url + "?";
            }

            if (!url.endsWith("&") && !url.endsWith("?")) {
                url = url + "&";
            }

            String httpUrl = HttpUtils.getCommonParams();
            String subUrl = httpUrl;
            // Only a '?' at index 0 is stripped; a '?' elsewhere in the common params is kept.
            if (httpUrl.indexOf("?") == 0) {
                subUrl = httpUrl.substring(1);
            }

            url = url + subUrl;

            // The JSON body is posted with the same request class that the give path uses.
            VirtualCartBuyPostJsonRequest<JSONObject> request = new VirtualCartBuyPostJsonRequest<>(url, postInfo, requestListener);

            HttpClient.executeAsync(request);
        }
    }

    /**
     * Builds the purchase dialog once and keeps it until it is dismissed. The back key is
     * swallowed and outside touches are ignored, so the first button is the only way to close it.
     * The dismiss listener is set again on every call, after show.
     */
    private void showBuySuccessDialog () {
        if (buySuccessDialog == null) {
            buySuccessDialog = new VirtualCustomDialog(context);
            buySuccessDialog.setTitleText("购买成功");
            buySuccessDialog.setCanceledOnTouchOutside(false);
            buySuccessDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false; //默认返回 false
                    }
                }
            });
        }

        // Hands the dialog the selectedGoods list that buy filled for this request.
        buySuccessDialog.setGoodsList(selectedGoods);

        buySuccessDialog.show();
        buySuccessDialog.setDismissListener(new VirtualCustomDialog.DismissListener() {
            @Override
            public void onFirstButtonClick() {
                // Notifies the listener before dismissing; the dismissal then clears the field
                // through onDismiss.
                if (clickListener != null) {
                    clickListener.onBuySuccessClick();
                }
                if (buySuccessDialog != null) {
                    buySuccessDialog.dismiss();
                }
            }

            @Override
            public void onSecondButtonClick() {

            }

            @Override
            public void onDismiss(Object o) {
                // Clearing the field makes the next success recreate and reconfigure the dialog.
                buySuccessDialog = null;
            }
        });
    }

    /**
     * 赠送道具给主播
     */
    public void give(boolean isNobleUsed) {
        // Builds the body the same way as buy, from ticked rows with their chosen price types, and
        // adds the author id and, when present, the author gender.
        VirtualGiveNewGoodsRequestInfo giveGoodsInfo = new VirtualGiveNewGoodsRequestInfo();
        List<VirtualGiveNewGoodsRequestInfo.GoodsBean> goods = new ArrayList<>();
        selectedGoods.clear();
        selectedUnits.clear();
        for (int i=0; i<selectedFlags.size(); i++) {
            if (selectedFlags.get(i)) {
                VirtualGiveNewGoodsRequestInfo.GoodsBean goodsInfo = new VirtualGiveNewGoodsRequestInfo.GoodsBean();
                goodsInfo.setGoodsId(Integer.parseInt(goodsList.get(i).getGoodsId()));
                goodsInfo.setPriceType(priceTypes.get(i));
                goods.add(goodsInfo);

                selectedGoods.add(goodsList.get(i));
                selectedUnits.add(goodsList.get(i).getUnit());
            }
        }

        // Nothing ticked: return before onRequestStart, as in buy.
        if (goods.size() == 0) {
            return;
        }

        giveGoodsInfo.setAuthorId(authorId);
        // Gender is set only when non-empty, so an empty value leaves it unset in the serialized
        // body.
        if (!TextUtils.isEmpty(authorGender)) {
            giveGoodsInfo.setAuthorGender(authorGender);
        }
        giveGoodsInfo.setGoods(goods);
        giveGoodsInfo.setDcsn(DcsnManager.getDcsn("e", "image", "goods"));
        if (isNobleUsed) {
            giveGoodsInfo.setDeductType(1);
        } else {
            giveGoodsInfo.setDeductType(2);
        }
        // This total leaves out items the author already owns, matching the 0 prices shown for
        // those rows.
        giveGoodsInfo.setAmount(totalAmount);

        String postInfo = new Gson().toJson(giveGoodsInfo);
        postGive(postInfo);
    }

    /**
     * Follows the same flow as postBuy, but a success shows the gift dialog and does not add units
     * to the owned-items manager.
     */
    public void postGive(String postInfo){
        if (clickListener != null){
            clickListener.onRequestStart(isGift);
        }

        JsonRequestListener requestListener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // Same success rule as the purchase path: errno 0, parseable data and success
                    // true.
                    if (jsonObject != null && jsonObject.optInt("errno") == 0) {
                        String data = jsonObject.optString("data");
                        if (data != null) {
                            JSONObject dataJson = new JSONObject(data);
                            if (dataJson.has("success")) {
                                if (dataJson.getBoolean("success")) {
                                    showGiveSuccessDialog();

                                    if (clickListener != null){
                                        clickListener.onRequestSuccess(isGift);
                                    }

                                    return;
                                }
                            }

                            // Success false or missing is reported as errno 0 with the server's
                            // errmsg.
                            onFailure(null, 0, jsonObject.optString("errmsg"), null);
                            return;
                        }
                    } else if (jsonObject != null) {
                        // A non-zero errno is passed through with its message; the return skips
                        // the generic failure below.
                        onFailure(null, jsonObject.optInt("errno"), jsonObject.optString("errmsg"), null);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached on a null response or an exception while parsing; the listener is told
                // of a failure, then a toast is shown.
                onFailure(null, 0, "", null);
                ToastUtils.showToast(BaseApplication.getContext(), "购买结果数据解析失败", true);
            }

            @Override
            public void onFailure(HttpError httpError, int errno, String err, JSONObject jsonObject) {
                if (clickListener != null){
                    clickListener.onRequestFailed(isGift, errno, err);
                }
            }
        };

        // The gift URL is put together the same way as the purchase URL, with the common
        // parameters appended.
        String url = HttpConstant.VirtualImage.CART_GIVE;
        if (!TextUtils.isEmpty(url)) {
            if (!url.contains("?")) {
                url = url + "?";
            }

            if (!url.endsWith("&") && !url.endsWith("?")) {
                url = url + "&";
            }

            String httpUrl = HttpUtils.getCommonParams();
            String subUrl = httpUrl;
            if (httpUrl.indexOf("?") == 0) {
                subUrl = httpUrl.substring(1);
            }

            url = url + subUrl;

            VirtualCartBuyPostJsonRequest<JSONObject> request = new VirtualCartBuyPostJsonRequest<>(url, postInfo, requestListener);

            HttpClient.executeAsync(request);
        }
    }

    /**
     * Builds the gift dialog lazily with the back key blocked and outside touches ignored. Each of
     * its two buttons calls a different listener callback and then dismisses; dismissal clears the
     * field.
     */
    private void showGiveSuccessDialog() {
        if (giveSuccessDialog == null) {
            giveSuccessDialog = new VirtualGiveSuccessDialog(context);
            giveSuccessDialog.setCanceledOnTouchOutside(false);
            giveSuccessDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false; //默认返回 false
                    }
                }
            });
        }

        giveSuccessDialog.show();
        giveSuccessDialog.setDismissListener(new VirtualGiveSuccessDialog.DismissListener() {
            @Override
            public void onFirstButtonClick() {
                if (clickListener != null) {
                    clickListener.onGiveSuccessFirstClick();
                }

                if (giveSuccessDialog != null) {
                    giveSuccessDialog.dismiss();
                }
            }

            @Override
            public void onSecondButtonClick() {
                if (clickListener != null) {
                    clickListener.onGiveSuccessSecondClick();
                }

                if (giveSuccessDialog != null) {
                    giveSuccessDialog.dismiss();
                }
            }

            @Override
            public void onDismiss(Object o) {
                giveSuccessDialog = null;
            }
        });
    }

    /**
     * Rows come straight from the outer goodsList, and the adapter position is the index into
     * priceTypes and selectedFlags.
     */
    private class CartRecyclerViewAdapter extends RecyclerView.Adapter<CartRecyclerViewAdapter.CartViewHolder> {

        private Context context;

        public CartRecyclerViewAdapter(Context context) {
            this.context = context;
        }

        @Override
        @NonNull
        public CartViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = View.inflate(context, R.layout.virtual_shopping_cart_item, null);

            CartViewHolder holder = new CartViewHolder(itemView);

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull CartViewHolder holder, int position) {
            // Skips binding when the position is past the end of the list.
            if (goodsList != null && goodsList.size() > position) {

                holder.bind(goodsList.get(position), position);
            }
        }

        @Override
        public int getItemCount() {
            return goodsList != null ? goodsList.size() : 0;
        }

        public class CartViewHolder extends RecyclerView.ViewHolder {

            private TextView nameView;
            private VirtualSmallIconView iconView;
            private TextView priceView;
            private ImageView checkBox;
            private TextView priceOption0;
            private TextView priceOption1;
            private TextView priceOption2;
            private LinearLayout optionsLayout;
            private TextView anchorHasView;

            private View rootView;

            public CartViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;

                iconView = itemView.findViewById(R.id.cart_item_icon);
                nameView = itemView.findViewById(R.id.cart_item_name);
                priceView = itemView.findViewById(R.id.cart_item_price);
                checkBox = itemView.findViewById(R.id.cart_item_check);
                priceOption0 = itemView.findViewById(R.id.cart_item_price_option0);
                priceOption1 = itemView.findViewById(R.id.cart_item_price_option1);
                priceOption2 = itemView.findViewById(R.id.cart_item_price_option2);
                optionsLayout = itemView.findViewById(R.id.cart_item_price_options);
                anchorHasView = itemView.findViewById(R.id.cart_item_anchor_has);
            }

            /**
             * Recomputes the count and amount from the ticked rows. For each ticked row it scans
             * every price config and adds the amount of each entry whose type equals the row's
             * chosen type; in gift mode, rows the author owns add nothing but are still counted.
             * Example: row A ticked with a chosen type priced at 50 and row B unticked gives a
             * count of 1 and a total of 50.
             */
            private void updateTotal() {
                int count = 0;
                int totalAmount = 0;
                for (int i=0; i<selectedFlags.size(); i++) {
                    if (selectedFlags.get(i)) {
                        count++;
                        String type = priceTypes.get(i);
                        for (int j=0; j< goodsList.get(i).getPriceConfig().size(); j++) {
                            if (!isGift || !goodsList.get(i).isAnchorHas()) {
                                if (TextUtils.equals(type, goodsList.get(i).getPriceConfig().get(j).getType())) {
                                    totalAmount += goodsList.get(i).getPriceConfig().get(j).getAmount();
                                }
                            }
                        }
                    }
                }
                // The local total shadows the outer field, so it is written back explicitly.
                VirtualShoppingCartView.this.totalAmount = totalAmount;

                countView.setText(count + "个道具");
                beanCountView.setText(totalAmount + "豆");
                // The button follows the ticked count, not the amount; gift mode refuses a zero
                // total later, in onClick.
                if(count > 0){
                    buyButton.setEnabled(true);
                }else {
                    buyButton.setEnabled(false);
                }
            }

            /**
             * Fills one row from the shared state. Price options are laid out from index 2 down to
             * 0, and only the first three configs can appear. Whichever visible option matches the
             * row's chosen type sets the price text and is marked selected. The option and
             * checkbox listeners capture this position, so they must be replaced on every bind, as
             * they are here.
             */
            public void bind(VirtualGoodsInfo goods, int position) {
                rootView.setTag(position);

                nameView.setText(goods.getGoodsName());
                iconView.setIconAndBorder(goods.getIcon(), goods.getBorder());
                String type = priceTypes.get(position);
                boolean isSelected = selectedFlags.get(position);

                if (isGift) {
                    // Items the author already owns show a marker and a price of 0 with no
                    // options, which matches their exclusion from the totals; the checkbox stays
                    // active.
                    if (goods.isAnchorHas()) {
                        optionsLayout.setVisibility(GONE);
                        anchorHasView.setVisibility(VISIBLE);
                        priceView.setText("0豆");
                    } else {
                        optionsLayout.setVisibility(VISIBLE);
                        anchorHasView.setVisibility(GONE);

                        boolean showPermanent = PreferenceManager.showPermanentPrice();

                        // In gift mode a third option whose type is "permanent" is shown only when
                        // the preference allows permanent prices.
                        if (goods.getPriceConfig().size() > 2
                                && (showPermanent || !TextUtils.equals(goods.getPriceConfig().get(2).getType(), "permanent"))) {
                            priceOption2.setVisibility(VISIBLE);

                            priceOption2.setText(goods.getPriceConfig().get(2).getTitle());
                            if (TextUtils.equals(goods.getPriceConfig().get(2).getType(), type)) {
                                priceView.setText(goods.getPriceConfig().get(2).getAmount() + "豆");
                                priceOption2.setSelected(true);
                            } else {
                                priceOption2.setSelected(false);
                            }
                            priceOption2.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Stores the picked type for this row, recomputes totals, then
                                    // rebinds all rows so the selected highlight and the price
                                    // text follow.
                                    priceTypes.set(position, goodsList.get(position).getPriceConfig().get(2).getType());

                                    updateTotal();

                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        } else {
                            priceOption2.setVisibility(GONE);
                        }

                        // The second option follows the same permanent-price rule as the third.
                        if (goods.getPriceConfig().size() > 1
                                && (showPermanent || !TextUtils.equals(goods.getPriceConfig().get(1).getType(), "permanent"))) {
                            priceOption1.setVisibility(VISIBLE);

                            priceOption1.setText(goods.getPriceConfig().get(1).getTitle());
                            if (TextUtils.equals(goods.getPriceConfig().get(1).getType(), type)) {
                                priceOption1.setSelected(true);
                                priceView.setText(goods.getPriceConfig().get(1).getAmount() + "豆");
                            } else {
                                priceOption1.setSelected(false);
                            }
                            priceOption1.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    priceTypes.set(position, goodsList.get(position).getPriceConfig().get(1).getType());

                                    updateTotal();

                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        } else {
                            priceOption1.setVisibility(GONE);
                        }

                        // The first option is shown whenever the item has at least one price
                        // config, whatever its type.
                        if (goods.getPriceConfig().size() > 0) {
                            priceOption0.setVisibility(VISIBLE);

                            priceOption0.setText(goods.getPriceConfig().get(0).getTitle());
                            if (TextUtils.equals(goods.getPriceConfig().get(0).getType(), type)) {
                                priceView.setText(goods.getPriceConfig().get(0).getAmount() + "豆");
                                priceOption0.setSelected(true);
                            } else {
                                priceOption0.setSelected(false);
                            }
                            priceOption0.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    priceTypes.set(position, goodsList.get(position).getPriceConfig().get(0).getType());

                                    updateTotal();

                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        } else {
                            priceOption0.setVisibility(GONE);
                        }
                    }
                } else {
                    // Purchase mode shows up to three options without the permanent-price filter
                    // used in gift mode.
                    optionsLayout.setVisibility(VISIBLE);
                    anchorHasView.setVisibility(GONE);

                    // Up to three price options are rendered, from the highest index down; configs
                    // past index 2 are never shown.
                    if (goods.getPriceConfig().size() > 2) {
                        priceOption2.setVisibility(VISIBLE);

                        priceOption2.setText(goods.getPriceConfig().get(2).getTitle());
                        if (TextUtils.equals(goods.getPriceConfig().get(2).getType(), type)) {
                            priceView.setText(goods.getPriceConfig().get(2).getAmount() + "豆");
                            priceOption2.setSelected(true);
                        } else {
                            priceOption2.setSelected(false);
                        }
                        priceOption2.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                priceTypes.set(position, goodsList.get(position).getPriceConfig().get(2).getType());

                                updateTotal();

                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    } else {
                        priceOption2.setVisibility(GONE);
                    }

                    if (goods.getPriceConfig().size() > 1) {
                        priceOption1.setVisibility(VISIBLE);

                        priceOption1.setText(goods.getPriceConfig().get(1).getTitle());
                        if (TextUtils.equals(goods.getPriceConfig().get(1).getType(), type)) {
                            priceOption1.setSelected(true);
                            priceView.setText(goods.getPriceConfig().get(1).getAmount() + "豆");
                        } else {
                            priceOption1.setSelected(false);
                        }
                        priceOption1.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                priceTypes.set(position, goodsList.get(position).getPriceConfig().get(1).getType());

                                updateTotal();

                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    } else {
                        priceOption1.setVisibility(GONE);
                    }

                    if (goods.getPriceConfig().size() > 0) {
                        priceOption0.setVisibility(VISIBLE);

                        priceOption0.setText(goods.getPriceConfig().get(0).getTitle());
                        if (TextUtils.equals(goods.getPriceConfig().get(0).getType(), type)) {
                            priceView.setText(goods.getPriceConfig().get(0).getAmount() + "豆");
                            priceOption0.setSelected(true);
                        } else {
                            priceOption0.setSelected(false);
                        }
                        priceOption0.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Selecting an option updates only priceTypes; the tick state of
                                // the row is left unchanged.
                                priceTypes.set(position, goodsList.get(position).getPriceConfig().get(0).getType());

                                updateTotal();

                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    } else {
                        priceOption0.setVisibility(GONE);
                    }
                }
                // The tick is drawn through the ImageView's selected state, not through a real
                // checkbox widget.
                checkBox.setSelected(isSelected);
                checkBox.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the tick for this row, recomputes totals, reports the item with
                        // its new state to the listener, then refreshes every row.
                        boolean changeFlag = !selectedFlags.get(position);
                        selectedFlags.set(position, changeFlag);

                        updateTotal();

                        if (clickListener != null) {
                            clickListener.onCartItemCheckChanged(goodsList.get(position), changeFlag);
                        }

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }
}
