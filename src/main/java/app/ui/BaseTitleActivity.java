/*
 * Activity base that puts a custom title bar above each screen and routes subclass content into a
 * container below it. onCreate installs the title layout and the frame, finds the container and
 * wires the back control. Tapping back paints the control black, starts the main activity class
 * with FLAG_ACTIVITY_CLEAR_TOP, plays a slide animation and finishes; onResume sets that
 * background back to transparent.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.vallelia.taskmaster.R;

public class BaseTitleActivity extends BaseActivity {

	private LinearLayout contentContainer;
    private View titleGoBack;
    TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// super.onCreate and the content call.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		// Calls the super version directly, since this class's own override would add into
		// contentContainer, which is still null at this point.
		super.setContentView(R.layout.base_activity_titlebar);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_layout);
		this.contentContainer = (LinearLayout) findViewById(R.id.base_titlebar_content);
        titleGoBack = findViewById(R.id.title_go_back);
        titleGoBack.setOnClickListener(new GoBackListener());
        titleText = (TextView)findViewById(R.id.titlebar_title);
        CharSequence title = getTitle();
        titleText.setText(title);
	}

    @Override
    public void onResume() {
        super.onResume();
        if(titleGoBack!=null){
            titleGoBack.setBackgroundColor(Color.TRANSPARENT);
        }
    }

	@Override
	public void setContentView(int paramInt) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(paramInt, null);
		// Each call appends to the container, so a second call adds another view rather than
		// replacing the first.
		this.contentContainer.addView(view);
	}

	@Override
	public void setContentView(View paramView) {
		this.contentContainer.addView(paramView);
	}

    public final class GoBackListener implements View.OnClickListener{
        private BaseTitleActivity activity = BaseTitleActivity.this;

        @Override
        public final void onClick(View view) {
            switch (view.getId()) {
                case R.id.title_go_back:
                    activity.titleGoBack.setBackgroundColor(this.activity.current.getResources().getColor(R.color.black));
                    Intent intent = new Intent(this.activity.current, activity.getMainActivityClass());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.activity.startActivity(intent);
                    this.activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                    this.activity.finish();
                    break;

            }
        }
    }
}
