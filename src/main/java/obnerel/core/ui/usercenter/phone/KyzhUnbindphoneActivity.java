/*
 * Unbinds the phone number passed in by the caller after SMS verification, then sends the user on
 * to the bind screen. The number comes from the "phone" extra and is shown masked. A click on the
 * code link sends it with the chosen country prefix and the UNBIND purpose, and the returned token
 * is stored in sessionId. Submit sends the number, the typed code and that token; on success the
 * bind screen is started and this one finishes. The country picker works as on the bind screen and
 * appears only when KyzhSpDatas.showGuoji is set.
 */
package obnerel.core.ui.usercenter.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import obnerel.core.base.KyzhBaseActivity;
import obnerel.core.base.KyzhSpDatas;
import obnerel.core.beans.PhoneCode;
import obnerel.core.http.request.SmsRequest;
import obnerel.core.http.request.UserRequest;
import obnerel.core.listener.CountryNumListener;
import obnerel.core.listener.EmptyListener;
import obnerel.core.listener.IntListener;
import obnerel.core.listener.StringListener;
import obnerel.core.utils.CPResourceUtil;
import obnerel.core.utils.DialogUtils;
import obnerel.core.utils.MyCountDownTimer;
import obnerel.core.weight.TitleView;

import java.util.ArrayList;

public class KyzhUnbindphoneActivity extends KyzhBaseActivity {

    private TextView tvCountryNum;
    private TextView tvGetCode;
    private TextView etPhoneCode;
    private TextView btSubmit;
    private TextView tvPhone;
    /**
     * Filled from the intent in initData; the user cannot edit it here.
     */
    private String phone = "";
    /**
     * Token from the latest UNBIND SMS send; empty until one succeeds, and overwritten by each new
     * send.
     */
    private String sessionId = "";


    /**
     * phone must be non-null and at least seven characters long, since initData cuts it at indexes
     * 3 and 7 for masking.
     */
    public static void start(Context context, String phone) {
        Intent starter = new Intent(context, KyzhUnbindphoneActivity.class);
        starter.putExtra("phone", phone);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("htb_activity_unbindphone"));
        TitleView titleView = (TitleView) findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText("解绑手机号");

        // The number field is used as a read-only label here, so it is typed as TextView even
        // though its layout id is etPhone.
        tvPhone = (TextView) findViewById(CPResourceUtil.getId("etPhone"));
        tvGetCode = (TextView) findViewById(CPResourceUtil.getId("tvGetCode"));
        btSubmit = (TextView) findViewById(CPResourceUtil.getId("btSubmit"));
        etPhoneCode = (TextView) findViewById(CPResourceUtil.getId("etPhoneCode"));
        tvCountryNum = (TextView) findViewById(CPResourceUtil.getId("tvCountryNum"));

        initData();
    }

    private void initData() {
        // getStringExtra returns null when the extra is missing, and the masking below then
        // throws, so callers must go through start with a number.
        phone = getIntent().getStringExtra("phone");
        // mask the middle digits of the bound number for display
        String maskedPhone = phone.substring(0, 3) + "****" + phone.substring(7);
        // For 13812345678 the label shows 138****5678: the first three characters and everything
        // from index 7 on are kept.
        tvPhone.setText("解绑当前手机号 " + maskedPhone);
        if (KyzhSpDatas.showGuoji) {
            tvCountryNum.setVisibility(View.VISIBLE);
            tvCountryNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fetches the code list on each tap; rows are code, seven spaces, name, and
                    // the tapped index picks the code shown.
                    SmsRequest.getPhoneCode(KyzhUnbindphoneActivity.this, new CountryNumListener() {
                        @Override
                        public void getNumData(final ArrayList<PhoneCode> codes) {
                            tvCountryNum.setVisibility(View.VISIBLE);
                            String[] item = new String[codes.size()];
                            for (int i = 0; i < codes.size(); i++) {
                                item[i] = codes.get(i).code + "       " + codes.get(i).name;
                            }
                            DialogUtils.showListDialog(KyzhUnbindphoneActivity.this, item, new IntListener() {
                                @Override
                                public void whichCheck(int which) {
                                    tvCountryNum.setText(codes.get(which).code);
                                }
                            });
                        }
                    });
                }
            });
        } else {
            tvCountryNum.setVisibility(View.GONE);
        }
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored number, not user input, is sent with the current prefix text, even
                // when the picker is hidden.
                SmsRequest.sendSms(KyzhUnbindphoneActivity.this, phone, tvCountryNum.getText().toString().trim(), SmsRequest.UNBIND, new StringListener() {
                    @Override
                    public void token(String token) {
                        sessionId = token;
                        // Same countdown as binding: it starts only after a token comes back and
                        // runs 60 s.
                        MyCountDownTimer myCountDownTimer = new MyCountDownTimer(KyzhUnbindphoneActivity.this, tvGetCode, 6000, 1000);
                        myCountDownTimer.start();
                    }
                });
            }
        });

        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  // An empty sessionId is sent if no code was requested yet.
                  UserRequest.unbindPhone(KyzhUnbindphoneActivity.this, phone, etPhoneCode.getText().toString().trim(), sessionId,new EmptyListener() {
                    @Override
                    public void notice() {
                        // Starting the bind screen before finish lets the user bind a new number
                        // right away, and finish drops this screen from the back stack.
                        KyzhBindphoneActivity.start(KyzhUnbindphoneActivity.this);
                        finish();
                    }
                });
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any loading dialog held by DialogUtils when this screen is destroyed, so it is
        // not left showing afterward.
        DialogUtils.dismissLoadingDialog();
    }
}
