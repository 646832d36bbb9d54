/*
 * Shows the signed-in user's movie tickets as a paged list. A background getDataTask fetches 20 at
 * a time and its rows are added to a LinearLayout inside a pull-to-refresh container. A header
 * pull reloads page 1, a footer pull asks for the next page, and a popup with four filter rows
 * chooses a status string that is sent with every request. The shared flags isLoading,
 * isHeaderPull and isFooterPull keep one request in flight and tell the completion which pull
 * animation to end. The held tickets list and the total from the last response decide whether more
 * pages remain.
 */
package com.selrivia.smartya.mainscreen;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivia.smartya.BaseActivity;
import com.selrivia.smartya.MAsyncTask;
import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.content.MyMovieTicket;
import com.selrivia.smartya.network.NetWorking;
import com.selrivia.smartya.view.PullToRefreshView;
import com.selrivia.smartya.view.XPullToRefreshView;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyMovieTickets extends BaseActivity implements View.OnClickListener {

    /**
     * Set when checkData starts a request and cleared at the end of onPostExecute; while it is
     * set, new requests are refused and the filter popup is not opened.
     */
    private boolean isLoading = false;

    private TextView header;

    /**
     * Ticket count reported by the last successful response for the current filter; compared with
     * tickets.size() to tell whether more pages exist.
     */
    private int total;

    private LinearLayout ticketContainer;
    private getDataTask mAsyncTask;

    private Toast mToast;
    private Dialog pdialog;

    private PopupWindow popupWindow;

    private View popview;

    private XPullToRefreshView mPullToRefreshView;

    /**
     * Records which gesture started the running request, so onPostExecute ends only that animation
     * and a header pull knows to drop the old rows first.
     */
    private boolean isHeaderPull = false;
    private boolean isFooterPull = false;

    private View ticketFilterView;

    private View filterAll;
    private View filterNotUse;
    private View filterUsed;
    private View filterInValid;

    private View couponFilterLayout;

    // 0 代表所有的, 1 代表 未使用, 2代表已使用, 3代表已过期
    private int courrentFilter = 0;

    /**
     * Check mark of the row built in addPopItem; setFilterPopView toggles it along with the three
     * check marks from the layout.
     */
    private ImageView addImg;

    /**
     * Status sent with each request: empty for all, "3" for unused, "4" for used and "0" for
     * expired; onClick sets it together with courrentFilter.
     */
    private String status = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theatre_my_tickets);
        header = (TextView) findViewById(R.id.gph_tev_header);
        ticketFilterView = findViewById(R.id.coupon_filter_img);
        ticketContainer = (LinearLayout) findViewById(R.id.th_lv);
        mPullToRefreshView = (XPullToRefreshView) findViewById(R.id.gph_host_container);
        mPullToRefreshView.setLastUpdateTime();
        // The footer stays hidden until a response shows there are more tickets than are held.
        mPullToRefreshView.setHiddenPullFooter(true);
        header.setOnClickListener(this);
        mPullToRefreshView.setOnHeaderRefreshListener(onHeaderLsn);
        mPullToRefreshView.setOnFooterRefreshListener(onFooterLsn);
        ticketFilterView.setOnClickListener(this);
        popview = LayoutInflater.from(this).inflate(R.layout.coupon_filter, null);
        // The popup fills the window with the filter layout, and a tap on the surrounding
        // couponFilterLayout closes it.
        popupWindow = new PopupWindow(popview, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, false);
        popupWindow.setFocusable(true);
        // A PopupWindow needs a background drawable to close on outside touches or the back key;
        // color 0 keeps it transparent.
        ColorDrawable dw = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(dw);
        filterAll = popview.findViewById(R.id.coupon_filter_all);
        filterNotUse = popview.findViewById(R.id.coupon_filter_valid);
        filterUsed = popview.findViewById(R.id.coupon_filter_invalid);
        couponFilterLayout = popview.findViewById(R.id.coupon_filter_layout);
        filterAll.setOnClickListener(this);
        filterNotUse.setOnClickListener(this);
        filterUsed.setOnClickListener(this);
        couponFilterLayout.setOnClickListener(this);
        // Must run before any setFilterPopView call, because that method uses addImg.
        addPopItem();
    }

    /**
     * Appends a fourth row, labelled expired, by copying layout params from the used row: its
     * TextView at child 0 and its image at child 1. A divider copied from child 1 of the parent
     * LinearLayout goes after it. The two existing rows are relabelled unused and used.
     */
    private void addPopItem() {
        RelativeLayout item = new RelativeLayout(this);
        item.setLayoutParams(filterUsed.getLayoutParams());
        TextView demo = (TextView) ((RelativeLayout) filterUsed).getChildAt(0);
        TextView tev = new TextView(this);
        tev.setLayoutParams(demo.getLayoutParams());
        tev.setGravity(android.view.Gravity.LEFT);
        tev.setTextColor(Color.parseColor("#333333"));
        tev.setText("已过期");
        tev.setTextSize(23);
        item.addView(tev);
        addImg = new ImageView(this);
        addImg.setLayoutParams(((RelativeLayout) filterUsed).getChildAt(1).getLayoutParams());
        addImg.setImageResource(R.drawable.checked);
        item.addView(addImg);
        LinearLayout pa = (LinearLayout) filterUsed.getParent();
        pa.addView(item);
        filterInValid = item;
        filterInValid.setOnClickListener(this);
        ((TextView) ((RelativeLayout) filterNotUse).getChildAt(0)).setText("未使用");
        ((TextView) ((RelativeLayout) filterUsed).getChildAt(0)).setText("已使用");
        View v = new View(this);
        v.setLayoutParams(((LinearLayout) filterUsed.getParent()).getChildAt(1).getLayoutParams());
        v.setBackgroundColor(Color.parseColor("#E2E2E2"));
        pa.addView(v);
    }

    /**
     * Each filter row refreshes the check marks and closes the popup, and reloads only if the
     * choice changed; picking the active filter again keeps the list.
     */
    @Override
    public void onClick(View v) {
        if (v == header) {
            back();
        } else if (v == ticketFilterView) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                // While a request runs the popup is held back and the loading dialog shows
                // instead, so the filter cannot change mid-request.
                if (isLoading) {
                    showDialog("加载中...");
                } else {
                    setFilterPopView();
                    popupWindow.showAtLocation(popview, Gravity.CENTER, 0, 0);
                }
            }
        } else if (v == filterAll) {
            setFilterPopView();
            popupWindow.dismiss();
            if (courrentFilter != 0) {
                courrentFilter = 0;
                status = "";
                showList();
            }
        } else if (v == filterNotUse) {
            setFilterPopView();
            popupWindow.dismiss();
            if (courrentFilter != 1) {
                courrentFilter = 1;
                status = "3";
                showList();
            }
        } else if (v == filterUsed) {
            setFilterPopView();
            popupWindow.dismiss();
            if (courrentFilter != 2) {
                courrentFilter = 2;
                status = "4";
                showList();
            }
        } else if (v == couponFilterLayout) {
            popupWindow.dismiss();
        } else if (v == filterInValid) {
            setFilterPopView();
            popupWindow.dismiss();
            if (courrentFilter != 3) {
                courrentFilter = 3;
                status = "0";
                showList();
            }
        }
    }

    /**
     * Clears all rows and loads page 1 for the new status; with false for both pulls, no pull
     * animation is ended on completion.
     */
    private void showList() {
        resetData();
        showDialog("加载中...");
        checkData(1, false, false);
    }

    /**
     * Shows only the check mark for courrentFilter: 0 the all row, 1 coupon_filter_used_img, 2
     * coupon_filter_invalid_img, 3 addImg.
     */
    private void setFilterPopView() {
        switch (courrentFilter) {
            case 0:
                popview.findViewById(R.id.coupon_filter_all_img).setVisibility(View.VISIBLE);
                popview.findViewById(R.id.coupon_filter_used_img).setVisibility(View.INVISIBLE);
                popview.findViewById(R.id.coupon_filter_invalid_img).setVisibility(View.INVISIBLE);
                addImg.setVisibility(View.INVISIBLE);
                break;
            case 1:
                popview.findViewById(R.id.coupon_filter_all_img).setVisibility(View.INVISIBLE);
                popview.findViewById(R.id.coupon_filter_used_img).setVisibility(View.VISIBLE);
                popview.findViewById(R.id.coupon_filter_invalid_img).setVisibility(View.INVISIBLE);
                addImg.setVisibility(View.INVISIBLE);
                break;
            case 2:
                popview.findViewById(R.id.coupon_filter_all_img).setVisibility(View.INVISIBLE);
                popview.findViewById(R.id.coupon_filter_used_img).setVisibility(View.INVISIBLE);
                popview.findViewById(R.id.coupon_filter_invalid_img).setVisibility(View.VISIBLE);
                addImg.setVisibility(View.INVISIBLE);
                break;
            case 3:
                popview.findViewById(R.id.coupon_filter_all_img).setVisibility(View.INVISIBLE);
                popview.findViewById(R.id.coupon_filter_used_img).setVisibility(View.INVISIBLE);
                popview.findViewById(R.id.coupon_filter_invalid_img).setVisibility(View.INVISIBLE);
                addImg.setVisibility(View.VISIBLE);
        }
    }

    // 初始化时没有任何数据
    @Override
    protected void onResume() {
        super.onResume();
        // Fetches only when nothing is on screen; the placeholder from setEmpty counts as a child,
        // so an empty result is not fetched again on return.
        if (ticketContainer.getChildCount() == 0) {
            showDialog("加载中...");
            checkData(1, false, false);
        }
    }

    /**
     * A dialog that is already showing only gets its title changed, so repeated calls do not stack
     * dialogs.
     */
    protected void showDialog(String msg) {
        if (pdialog != null && pdialog.isShowing()) {
            pdialog.setTitle(msg);
        } else {
            pdialog = MyProgressDialog.show(this, msg, true, false);
        }
    }

    protected void stopDialog() {
        if (pdialog != null) {
            pdialog.dismiss();
            pdialog = null;
        }
    }

    /**
     * One Toast is kept and its text replaced, so quick messages replace each other instead of
     * queuing.
     */
    protected void showToast(CharSequence message) {
        if (mToast == null) {
            mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            mToast.setText(message);
        }
        mToast.show();
    }

    private PullToRefreshView.OnHeaderRefreshListener onHeaderLsn = new PullToRefreshView.OnHeaderRefreshListener() {

        @Override
        public void onHeaderRefresh(PullToRefreshView view) {
            // A header pull restarts at page 1; the old rows are cleared only when the response
            // arrives.
            checkData(1, true, false);
        }
    };
    private PullToRefreshView.OnFooterRefreshListener onFooterLsn = new PullToRefreshView.OnFooterRefreshListener() {

        @Override
        public void onFooterRefresh(PullToRefreshView view) {
            // getIndex() gives the page after the tickets already held.
            checkData(getIndex(), false, true);
        }
    };

    /**
     * Starts a request unless one is running or a footer pull finds everything loaded. When busy,
     * a pull that did not start the running request has its animation ended at once, since
     * onPostExecute ends only the one recorded in isHeaderPull or isFooterPull.
     */
    private void checkData(int index, boolean isHeader, boolean isFooter) {
        if (isLoading) {
            if (isHeader && !isHeaderPull) {
                mPullToRefreshView.onHeaderRefreshComplete();
            }
            if (isFooter && !isFooterPull) {
                mPullToRefreshView.onFooterRefreshComplete();
            }
        } else if (isFooter && isFull()) {
            mPullToRefreshView.onFooterRefreshComplete();
        } else {
            isHeaderPull = isHeader;
            isFooterPull = isFooter;
            isLoading = true;
            mAsyncTask = new getDataTask(index);
            mAsyncTask.execute();
        }
    }

    public int getTotal() {
        return total;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    private ArrayList<MyMovieTicket> tickets = new ArrayList<MyMovieTicket>();
    private final int pageSize = 20;

    public void addData(ArrayList<MyMovieTicket> data) {
        tickets.addAll(data);
        for (int i = 0; i < data.size(); i++) {
            addItemView(data.get(i));
        }
    }

    public void resetData() {
        tickets.clear();
        ticketContainer.removeAllViews();
    }

    /**
     * Also true when both values are zero, as before any response or after an empty result.
     */
    public boolean isFull() {
        return tickets.size() >= total;
    }

    /**
     * Next page number, counting from 1, taken from the tickets held: 0 tickets gives 0/20 = 0
     * with no remainder, so page 1; 40 tickets gives 2, so page 3.
     */
    public int getIndex() {
        int index = tickets.size() / pageSize;
        if (tickets.size() > index * pageSize) {
            index++;
        }
        return index + 1;
    }

    /**
     * Inflates one row: status "4" shows a green used label, "0" a red expired label, and any
     * other status hides the label.
     */
    public void addItemView(MyMovieTicket ticket) {
        View convertView = LayoutInflater.from(this).inflate(R.layout.theatre_ticket_item, null);
        TextView useable = (TextView) convertView.findViewById(R.id.th_item_useable);
        if ("4".equals(ticket.getStatus())) {
            useable.setText("已使用");
            useable.setTextColor(Color.parseColor("#5cd444"));
            useable.setVisibility(View.VISIBLE);
        } else if ("0".equals(ticket.getStatus())) {
            useable.setText("已过期");
            useable.setTextColor(Color.parseColor("#e06c64"));
            useable.setVisibility(View.VISIBLE);
        } else {
            useable.setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.th_item_num)).setText(ticket.getCode());
        ((TextView) convertView.findViewById(R.id.th_item_validtime)).setText("有效期至：" + ticket.getValidityDate());
        ((TextView) convertView.findViewById(R.id.th_item_purtime)).setText("购买时间：" + ticket.getPurchaseDate());
        View divider = convertView.findViewById(R.id.th_item_divider);
        // addData adds the whole batch to tickets before it renders, so the child count equals
        // tickets.size() - 1 only for the batch's last row. When every ticket is loaded, that row
        // ends the list and loses its divider. For example, with total 3 and 3 held, the third row
        // sees 2 children and hides it.
        if (ticketContainer.getChildCount() == tickets.size() - 1 && isFull()) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
        ticketContainer.addView(convertView);
    }

    /**
     * On failure with rows already shown, only a network-failure toast appears and the list stays.
     * With no rows, a centred placeholder fills the screen height minus the header height minus
     * 50, and the footer is hidden.
     */
    private void setEmpty() {
        if (tickets.size() > 0) {
            showToast(getResources().getString(R.string.net_connect_fail));
        } else {
            LinearLayout layout = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                    getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight()
                    - findViewById(R.id.theatre_header).getLayoutParams().height - 50);
            layout.setGravity(Gravity.CENTER);
            layout.setLayoutParams(layoutParams1);
            layout.setOrientation(LinearLayout.VERTICAL);
            ImageView v = new ImageView(this);
            v.setBackgroundResource(R.drawable.no_item);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(layoutParams);
            layout.addView(v);
            ticketContainer.addView(layout);
            mPullToRefreshView.setHiddenPullFooter(true);
        }
    }

    /**
     * Fetches one page for index and the current status; NetWorking fills loadedTickets and joex
     * and returns a code, and only 200 counts as success below.
     */
    protected class getDataTask extends MAsyncTask<String, Void, Integer> {
        private JSONObject joex = new JSONObject();
        private ArrayList<MyMovieTicket> loadedTickets = new ArrayList<MyMovieTicket>();
        private int index;

        public getDataTask(int index) {
            this.index = index;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(String... params) {
            return NetWorking.getMyMovieTickets(loadedTickets, joex, getPageSize(), index, SmartyaApp.getInstance()
                    .getPersonalinfo().getUId(), SmartyaApp.getInstance().getPersonalinfo().getSId(), status);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Non-zero codes first go through MAsyncTask's handling, and this method stops if that
            // marked the result finished or the task was cancelled; code 0 skips it and reaches
            // setEmpty below.
            if (result != 0) {
                super.onPostExecute(result);
                if (postExecuteFinished || isCancelled()) {
                    return;
                }
            }
            stopDialog();
            if (isHeaderPull) {
                mPullToRefreshView.onHeaderRefreshComplete();
            }
            if (isFooterPull) {
                mPullToRefreshView.onFooterRefreshComplete();
            }
            switch (result) {
                case 200:
                    // optInt yields 0 when "total" is missing, which then leads to setEmpty.
                    setTotal(joex.optInt("total"));
                    // Old rows are cleared only now, so a failed header refresh keeps the current
                    // list.
                    if (isHeaderPull) {
                        resetData();
                        mPullToRefreshView.setLastUpdateTime();
                    }

                    addData(loadedTickets);
                    mPullToRefreshView.setHiddenPullFooter(isFull());
                    mPullToRefreshView.setEnableFooter(true);
                    if (getTotal() <= 0) {
                        setEmpty();
                    }
                    break;
                default:
                    setEmpty();
                    break;
            }
            // Cleared last, so the next request can start only after this one's rows are in place.
            isLoading = false;
            isFooterPull = false;
            isHeaderPull = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here; other keys return false without reaching the base class.
        boolean flag = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                break;
            default:
                flag = false;
                break;
        }
        return flag;
    }

    protected void back() {
        // Cancels a running fetch before closing, then leaves with a slide-right transition.
        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
            mAsyncTask = null;
        }
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

}
