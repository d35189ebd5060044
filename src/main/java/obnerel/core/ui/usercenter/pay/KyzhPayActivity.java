/*
 * Payment screen that reads the order fields from intent extras and shows the amount. Tapping pay
 * sends the fields through UserRequest.pay. Either outcome is passed to KyzhLib.getPayListener(),
 * and then the screen closes.
 */
package obnerel.core.ui.usercenter.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import obnerel.core.base.KyzhBaseActivity;
import obnerel.core.http.request.UserRequest;
import obnerel.core.init.KyzhLib;
import obnerel.core.listener.PayListener;
import obnerel.core.utils.CPResourceUtil;
import obnerel.core.weight.TitleView;

/**
 * Describe: 支付页,把订单发给服务器,结果回调 KyzhLib 的支付监听后关闭
 */
public class KyzhPayActivity extends KyzhBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("htb_activity_pay"));
        TitleView titleView = (TitleView) findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText("支付");
        // All five extras are read once and captured by the click handler. A missing extra is read
        // as null and reaches the request as null.
        final String orderid = getIntent().getStringExtra("orderid");
        final String server = getIntent().getStringExtra("server");
        final String money = getIntent().getStringExtra("money");
        final String extinfo = getIntent().getStringExtra("extinfo");
        final String charid = getIntent().getStringExtra("charid");
        TextView tvMoney = (TextView) findViewById(CPResourceUtil.getId("tvMoney"));
        // The amount is shown as given, with no formatting; for example, money "6" gives "支付金额: 6
        // 元".
        tvMoney.setText("支付金额: " + money + " 元");
        findViewById(CPResourceUtil.getId("btPay")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserRequest.pay(KyzhPayActivity.this, orderid, server, money, extinfo, charid, new PayListener() {
                    @Override
                    public void success() {
                        // On both paths the game's listener is told before finish(), so the game
                        // sees every reply to a request sent from here.
                        KyzhLib.getPayListener().success();
                        finish();
                    }

                    @Override
                    public void error(String error) {
                        KyzhLib.getPayListener().error(error);
                        finish();
                    }
                });
            }
        });
    }
}
