/*
 * A compound row view that inflates the htb_info_view layout into itself. It exposes setters for
 * its title, info and edit labels, plus click hooks. Every constructor ends in initView, so the
 * three TextViews exist before any setter runs. The setters write straight to those views rather
 * than to the String fields.
 */
package obnerel.core.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnerel.core.utils.CPResourceUtil;

public class InfoView extends LinearLayout {

    private View itemView;
    private TextView tvTitle, tvInfo, tvEdit;
    private String title;
    private String info;
    private String edit;
    private int textColor;
    private Boolean editVisibility = true;

    public InfoView(Context context) {
        super(context);
            Log.e("TAG", "InfoView1: " );
        initView(context);
    }

    public InfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    public InfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {


        // With attachToRoot true, inflate returns the root, so itemView is this InfoView itself.
        // setItemViewClick and Click therefore fill the same listener slot, and the later call
        // wins.
        itemView = LayoutInflater.from(context).inflate(CPResourceUtil.getLayoutId("htb_info_view"), this, true);

        tvTitle = itemView.findViewById(CPResourceUtil.getId ("infoTitle"));
        tvInfo = itemView.findViewById(CPResourceUtil.getId ("infoInfo"));
        tvEdit = itemView.findViewById(CPResourceUtil.getId ("infoEdit"));

        tvTitle.setText(title);
        tvInfo.setText(info);
        tvEdit.setText(edit);
        tvEdit.setVisibility(View.GONE);

        // editVisibility starts true and nothing shown changes it, so the edit label ends up
        // visible after construction.
        if (editVisibility) {
            tvEdit.setVisibility(View.VISIBLE);
        } else {
            tvEdit.setVisibility(View.GONE);
        }

    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setInfo(String info) {
        tvInfo.setText(info);
    }

    public void setEdit(String edit) {
        tvEdit.setVisibility(VISIBLE);
        tvEdit.setText(edit);
    }


    /**
     * Only the title and info labels are recoloured; the edit label keeps its layout colour.
     */
    public void setColor(int color) {
        tvTitle.setTextColor(color);
        tvInfo.setTextColor(color);
    }

    public void setItemViewClick(OnClickListener v) {
        itemView.setOnClickListener(v);
    }

    public void onEditClick(OnClickListener v) {
        tvEdit.setOnClickListener(v);
    }


    public void Click(OnClickListener v) {
        setOnClickListener(v);
    }

}
