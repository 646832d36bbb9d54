/*
 * Shows one inflated gph_gallery_item page per pay account in a ViewPager. setmPayAccounts copies
 * the given accounts and rebuilds one view per account, and initData2View fills each view.
 * instantiateItem then attaches the shared click listener and adds the view to the pager. The
 * account list and view list are rebuilt together with the same length, so getCount and the
 * position lookups agree.
 */
package com.selrivia.smartya.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivia.smartya.R;
import com.selrivia.smartya.content.BasePayUser;
import com.selrivia.smartya.content.TVUser;
import com.selrivia.smartya.mainscreen.TvList;

import java.util.ArrayList;
import java.util.List;

public class MyPagerAdapter extends PagerAdapter {

  private Context mContext;
  private List<View> mListViews = new ArrayList<View>();
  private List<BasePayUser> mPayAccounts = new ArrayList<BasePayUser>();
  private View.OnClickListener l = null;
  /**
   * Defaults to -1; the adapter itself only stores and returns it.
   */
  private int curIndex = -1;

  public int getCurIndex() {
    return curIndex;
  }

  public void setCurIndex(int curIndex) {
    this.curIndex = curIndex;
  }

  public List<BasePayUser> getmPayAccounts() {
    return mPayAccounts;
  }

  /**
   * Clears both lists before refilling, so the views match the accounts just passed. A null list
   * leaves the adapter with zero pages.
   */
  public void setmPayAccounts(List<BasePayUser> mPayAccounts) {
    this.mPayAccounts.clear();
    mListViews.clear();
    if (mPayAccounts != null) {
      this.mPayAccounts.addAll(mPayAccounts);
    }
    LayoutInflater inflater = LayoutInflater.from(mContext);
    for (int i = 0; i < this.mPayAccounts.size(); i++) {
      LinearLayout view = (LinearLayout) inflater.inflate(R.layout.gph_gallery_item, null);
      initData2View(view, this.mPayAccounts.get(i));
      mListViews.add(view);
    }
  }

  /**
   * The click listener is stored after setmPayAccounts has built the views. This works because the
   * listener is only attached later, in instantiateItem.
   */
  public MyPagerAdapter(Context mContext, List<BasePayUser> payAccounts, View.OnClickListener l) {
    super();
    this.mContext = mContext;
    this.setmPayAccounts(payAccounts);
    this.l = l;
  }

  private void initData2View(View view, BasePayUser basePayUser) {
    ((TextView) view.findViewById(R.id.ggi_tev_payitem))
        .setText(basePayUser.getDescription());
    ((TextView) view.findViewById(R.id.ggi_tev_num)).setText(basePayUser.getUserNum());
    Button b = (Button) view.findViewById(R.id.ggi_btn_tv_list);
    // TV accounts use a different name view and show a button that opens TvList. mContext must be
    // an Activity for the transition cast in the click handler to succeed.
    if (basePayUser instanceof TVUser) {
      TextView t_name = (TextView) view.findViewById(R.id.ggi_tev_account_name_);
      t_name.setText(basePayUser.getUserName());
      t_name.requestFocus();
      b.setVisibility(View.VISIBLE);
      b.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
          Intent i = new Intent(mContext, TvList.class);
          mContext.startActivity(i);
          ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
      });
    } else {
      TextView t_name = (TextView) view.findViewById(R.id.ggi_tev_account_name);
      t_name.setText(basePayUser.getUserName());
      t_name.requestFocus();
      // GONE removes the TV list button from the layout for accounts that are not TV accounts.
      b.setVisibility(View.GONE);
    }
    ((TextView) view.findViewById(R.id.ggi_tev_address)).setText(basePayUser.getAddress());
    // INVISIBLE, unlike GONE, keeps the icon's space, so the item layout does not shift between
    // accounts.
    if (basePayUser.isPayAttention()) {
      ((ImageView) view.findViewById(R.id.ggi_img_notify)).setVisibility(View.VISIBLE);
    } else {
      ((ImageView) view.findViewById(R.id.ggi_img_notify)).setVisibility(View.INVISIBLE);
    }
    if (basePayUser.isNotice()) {
      ((ImageView) view.findViewById(R.id.ggi_img_water_notify)).setVisibility(View.VISIBLE);
    } else {
      ((ImageView) view.findViewById(R.id.ggi_img_water_notify)).setVisibility(View.INVISIBLE);
    }
  }


  @Override
  public boolean isViewFromObject(View arg0, Object arg1) {
    return arg0 == arg1;
  }

  @Override
  public int getCount() {
    return mPayAccounts.size();
  }

  @Override
  public void destroyItem(View arg0, int arg1, Object arg2) {
    ((ViewPager) arg0).removeView(mListViews.get(arg1));
  }

  @Override
  public void finishUpdate(View arg0) {}

  @Override
  public Object instantiateItem(View arg0, int arg1) {
    // Set on every instantiation, so the listener given to the constructor reaches each page the
    // pager shows.
    mListViews.get(arg1).setOnClickListener(l);
    ((ViewPager) arg0).addView(mListViews.get(arg1), 0);
    return mListViews.get(arg1);
  }

  @Override
  public void restoreState(Parcelable arg0, ClassLoader arg1) {}

  @Override
  public Parcelable saveState() {
    return null;
  }

  @Override
  public void startUpdate(View arg0) {}
}
