/*
 * Shows a single tip message with an icon chosen from three kinds. It closes through the host's
 * back handling when the user taps OK or the close icon. readArguments turns the argument bundle
 * into tipMessage and tipType, and initViews reads both, so the arguments must be read first.
 */
package app.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tortaren.chat.R;
import com.tortaren.chat.main.MainApplication;

import app.ui.BaseFragment;

public class TipDialog2 extends BaseFragment {
    public  String tipMessage;
    public TipType tipType;
    /**
     * Maps the integer argument to a type by position: 0 is vip, 1 is coin and 2 is diamond, so
     * reordering this array changes what callers passing an index get.
     */
    public static final TipType[] tipTypes=new TipType[]{TipType.vip,TipType.coin,TipType.diamond};
  public static   enum  TipType{
      vip,coin,diamond
  }
    public static TipDialog2 newInstance(Bundle bundle) {
        TipDialog2 fragment = new TipDialog2();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_tip;
    }

    @Override
    public void readArguments(Bundle bundle) {
       if (bundle!=null){
           try {
               tipMessage=bundle.getString("hy_pk_tiprelease");
               // Bundle.getInt returns 0 for a missing key, so a bundle without a type shows the
               // vip icon. An index outside 0 to 2 throws, is caught below, and leaves tipType as
               // it was.
               int tipType=bundle.getInt("hy_pk_tip_typerelease");
              this.tipType=tipTypes[tipType];
           }catch (Exception e){
               e.printStackTrace();
           }
       }
    }

    public TextView tipText;
    @Override
    public void initViews() {
        tipText= findView(R.id.tv_tip);
        tipText.setText(tipMessage);
        switch (tipType){
            case vip:
                Drawable drawable= MainApplication.getAppContext().getResources().getDrawable(R.drawable.ic_tip_vip);
                // setCompoundDrawables draws using the drawable's own bounds, so they are set to
                // its minimum size first. Without this the bounds stay empty and the icon does not
                // show.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tipText.setCompoundDrawables(drawable,null,null,null);
                break;
            case coin:
                Drawable coinDraw= MainApplication.getAppContext().getResources().getDrawable(R.drawable.ic_tip_coin);
                coinDraw.setBounds(0, 0, coinDraw.getMinimumWidth(), coinDraw.getMinimumHeight());
                tipText.setCompoundDrawables(coinDraw,null,null,null);
                break;
            case diamond:
                Drawable diamondDraw= MainApplication.getAppContext().getResources().getDrawable(R.drawable.ic_tip_diamond);
                diamondDraw.setBounds(0, 0, diamondDraw.getMinimumWidth(), diamondDraw.getMinimumHeight());
                tipText.setCompoundDrawables(diamondDraw,null,null,null);
                break;
        }
        findView(R.id.tv_ok).setOnClickListener(this);
        findView(R.id.img_close).setOnClickListener(this);

    }

    @Override
    public void loadData() {

    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);

    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()){
            // OK and close both call onBackPressed so the host decides how to dismiss; getActivity
            // is null after the fragment is detached.
            case R.id.tv_ok:
            case R.id.img_close:
                if (getActivity()!=null){
                    getActivity().onBackPressed();
                }
                break;
        }
    }

    @Override
    public void onPermissionResult(int index, boolean state) {

    }
}
