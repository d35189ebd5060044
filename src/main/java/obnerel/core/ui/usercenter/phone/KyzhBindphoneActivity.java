/*
 * Lets a user bind a phone number in two steps on one screen: request an SMS code, then submit the
 * number with that code. A click on the code link sends the trimmed number and the chosen country
 * prefix through SmsRequest with the BIND purpose. The token from that send is kept in sessionId,
 * and the submit button sends it back along with the typed code. When the bind call reports
 * success, the form panel is hidden and a success panel with a finish button is shown. Country
 * selection is offered only when KyzhSpDatas.showGuoji is set.
 */
package obnerel.core.ui.usercenter.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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

/**
 * Views are looked up by name through CPResourceUtil, so the layout must contain every id named in
 * onCreate; a missing id leaves the field null and the later listener or visibility calls throw.
 */
public class KyzhBindphoneActivity extends KyzhBaseActivity {

    private Button btSubmit;
    private Button btFinish;
    private EditText etPhone;
    private EditText etPhoneCode;
    private TextView tvGetCode;
    private TextView tvCountryNum;
    private RelativeLayout rev_bind;
    private RelativeLayout rev_bindsucess;
    /**
     * Token from the latest successful SMS send; it starts empty, so submitting before a code was
     * requested sends an empty session id, and each new send overwrites it.
     */
    private String sessionId = "";


    /**
     * Opens the bind screen with no extras; everything it needs is typed in by the user.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, KyzhBindphoneActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("htb_activity_bindphone"));
        TitleView titleView = (TitleView) findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText("绑定手机号");
        rev_bind = (RelativeLayout) findViewById(CPResourceUtil.getId("rev_bind"));
        rev_bindsucess = (RelativeLayout) findViewById(CPResourceUtil.getId("rev_bindsucess"));
        etPhone = (EditText) findViewById(CPResourceUtil.getId("etPhone"));
        etPhoneCode = (EditText) findViewById(CPResourceUtil.getId("etPhoneCode"));
        tvGetCode = (TextView) findViewById(CPResourceUtil.getId("tvGetCode"));
        btSubmit = (Button) findViewById(CPResourceUtil.getId("btSubmit"));
        // The finish button sits on the success panel and carries the layout id bt1.
        btFinish = (Button) findViewById(CPResourceUtil.getId("bt1"));
        tvCountryNum = (TextView) findViewById(CPResourceUtil.getId("tvCountryNum"));

        // Both helpers only attach visibility and listeners to the fields found above, so they
        // must run after the lookups.
        initView();
        initData();
    }

    private void initView() {
        // When the picker is hidden its view is GONE, but its text is still read and sent as the
        // prefix in initData.
        if (KyzhSpDatas.showGuoji) {
            tvCountryNum.setVisibility(View.VISIBLE);
            tvCountryNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each tap fetches the code list again before the dialog is shown.
                    SmsRequest.getPhoneCode(KyzhBindphoneActivity.this, new CountryNumListener() {
                        @Override
                        public void getNumData(final ArrayList<PhoneCode> codes) {
                            tvCountryNum.setVisibility(View.VISIBLE);
                            String[] item = new String[codes.size()];
                            for (int i = 0; i < codes.size(); i++) {
                                // Each row is the code, seven spaces, then the name, e.g. "+86
                                // <name>"; row i matches codes.get(i).
                                item[i] = codes.get(i).code + "       " + codes.get(i).name;
                            }
                            DialogUtils.showListDialog(KyzhBindphoneActivity.this, item, new IntListener() {
                                @Override
                                public void whichCheck(int which) {
                                    // which is the tapped row index, so it indexes codes directly;
                                    // only the code is shown, and that text becomes the prefix for
                                    // the next SMS send.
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
    }

    private void initData() {
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Number and prefix are read at the moment of the click, so edits made after
                // sending do not change what the stored token was issued for.
                SmsRequest.sendSms(KyzhBindphoneActivity.this, etPhone.getText().toString().trim(), tvCountryNum.getText().toString().trim(), SmsRequest.BIND, new StringListener() {
                    @Override
                    public void token(String token) {
                        sessionId = token;
                        // The countdown starts only after the server answers with a token, so a
                        // failed send leaves the button free to retry; MyCountDownTimer always
                        // runs 60 s with a 1000 ms tick, whatever length is passed.
                        MyCountDownTimer myCountDownTimer = new MyCountDownTimer(KyzhBindphoneActivity.this, tvGetCode, 6000, 1000);
                        myCountDownTimer.start();
                    }
                });
            }
        });

        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bind request carries the trimmed number, the typed code and the sessionId
                // from the latest send; the country prefix is not passed here.
                UserRequest.bindPhone(KyzhBindphoneActivity.this, etPhone.getText().toString().trim(), etPhoneCode.getText().toString().trim(), sessionId,new EmptyListener() {
                    @Override
                    public void notice() {
                        // Success swaps panels in place instead of leaving the activity, so the
                        // confirmation appears on the same screen.
                        rev_bind.setVisibility(View.GONE);
                        rev_bindsucess.setVisibility(View.VISIBLE);

                        // getCurrentFocus is null when no view holds focus; the keyboard is hidden
                        // only when a focused view supplies a window token.
                        View view = getCurrentFocus();
                        if (view != null) {
                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(
                                    view.getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                });
            }
        });

        btFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this screen; no result is returned to the caller.
                finish();
            }
        });
    }
}
