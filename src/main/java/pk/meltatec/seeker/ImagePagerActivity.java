package pk.meltatec.seeker;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mihnati.seeker.R;

/**
 * The matched-jobs tutorial, shown over the cards the first time they come: pages of hints
 * (array tutorial_pages) to swipe through, with a pointer at the cards' premium button (extra
 * "ib_pa_margin", its distance from the screen's start edge). "Got it" marks it viewed for good.
 */
public class ImagePagerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        final String[] pages = getResources().getStringArray(R.array.tutorial_pages);
        ((ViewPager) findViewById(R.id.pager)).setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = (TextView) getLayoutInflater().inflate(R.layout.tutorial_page, container, false);
                page.setText(pages[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        View pointer = findViewById(R.id.iv_pa_pointer);
        ((ViewGroup.MarginLayoutParams) pointer.getLayoutParams()).setMarginStart(getIntent().getIntExtra("ib_pa_margin", 0));
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.getInstance(ImagePagerActivity.this).setTutorialViewed(true);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
