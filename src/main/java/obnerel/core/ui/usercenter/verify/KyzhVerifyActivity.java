/*
 * Collects a name and an ID number for real-name verification, sends them through
 * UserRequest.verify, and closes the screen once the request reports success.
 */
package obnerel.core.ui.usercenter.verify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import obnerel.core.base.KyzhBaseActivity;
import obnerel.core.http.request.UserRequest;
import obnerel.core.listener.EmptyListener;
import obnerel.core.utils.CPResourceUtil;
import obnerel.core.weight.TitleView;

public class KyzhVerifyActivity extends KyzhBaseActivity {

    private EditText etName;
    private EditText etNum;
    private Button btSubmit;

    /**
     * Takes no extras, so the screen always opens with empty fields.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, KyzhVerifyActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("htb_activity_verify"));
        TitleView titleView = (TitleView) findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText("实名认证");
        etName = (EditText) findViewById(CPResourceUtil.getId("etName"));
        etNum = (EditText) findViewById(CPResourceUtil.getId("etNum"));
        btSubmit = (Button) findViewById(CPResourceUtil.getId("btSubmit"));

        // Both fields are only trimmed before sending, so empty fields go out as empty strings.
        // The screen closes only from the notice callback, so without it the user stays here to
        // try again.
        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserRequest.verify(KyzhVerifyActivity.this, etName.getText().toString().trim(), etNum.getText().toString().trim(), new EmptyListener() {
                    @Override
                    public void notice() {
                        finish();
                    }
                });
            }
        });
    }
}
