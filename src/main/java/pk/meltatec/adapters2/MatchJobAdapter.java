/*
 * Binds a list of JobPosting objects into match-job cards for a MainMenuActivity. It fills in
 * text, the logo and the premium and verification icons, and wires clicks that open company
 * details, a premium dialog, a multi-city dialog or the feedback screen. Each card has a salary
 * bar that compares the user's current salary with the job's maximum salary. The bar's pixel
 * geometry is measured from a laid-out card into one shared SalaryBarState, and getView skips the
 * bar until that state exists. A delayed notifyDataSetInvalidated then rebinds the cards, and
 * bindSalaryBar is public and static, needing only a context, that state and a JobCardHolder.
 */
package pk.meltatec.adapters2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.mihnati.seeker.R;
import com.rey.material.app.SimpleDialog;

import java.util.List;

import pk.meltatec.fragments.CompanyDetailFragment;
import pk.meltatec.models.jobs3.JobPosting;
import pk.meltatec.seeker.AppSettings;
import pk.meltatec.seeker.ImagePagerActivity;
import pk.meltatec.seeker.MainMenuActivity;
import pk.meltatec.seeker.MatchJobFeedbackActivity;
import pk.meltatec.seeker.Navigator;
import pk.meltatec.seeker.UserPreferences;

public class MatchJobAdapter extends BaseAdapter {

    private static final String LOG_TAG = MatchJobAdapter.class.getSimpleName();

    /**
     * Null until a card's global-layout callback has run; getView checks it before binding any
     * salary bar, and every card reads the same instance.
     */
    private SalaryBarState salaryBarState;
    private List<JobPosting> jobs;
    /**
     * Pixels per dp on the current display, e.g. 3.0 on a display three times the baseline
     * density, so the 10dp badge margins become 30 px.
     */
    private final float density;
    private MainMenuActivity activity;
    /**
     * Read once at construction, with null turned into an empty string so the equals("Y") checks
     * in getView and in the premium dialog never see null; only "Y" selects the premium image and
     * message.
     */
    private String premiumStatus;

    private final DisplayImageOptions imageOptions;

    /**
     * Set by the first global-layout callback; while it is false every bound row attaches its own
     * listener, and each one that fires rebuilds salaryBarState from its own row.
     */
    private boolean layoutMeasured;
    /**
     * The user's salary string, read once from the session; bindSalaryBar parses it, and text that
     * is not a number counts as 0.
     */
    private String userField;
    /**
     * Passed to bindSalaryBar as the flag that shows or hides the bar; it starts false and getView
     * only ever sets it to true, when the session has a non-empty user id.
     */
    private boolean hasUserSalary;
    public final UserPreferences session;

    @Override
    public Object getItem(int position) {
        return getJob(position);
    }

    /**
     * Create a MatchJobAdapter from a list of job posting
     */
    public MatchJobAdapter(List<JobPosting> jobs, MainMenuActivity activity) {
        super();
        this.jobs = jobs;
        this.activity = activity;
        session = new UserPreferences(activity);
        premiumStatus = session.getIsPa();
        if (premiumStatus == null)
            premiumStatus = "";
        density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, activity.getResources().getDisplayMetrics());
        // Shared by every card's logo load: the placeholder stands in while loading, on failure
        // and for an empty URL, and images are cached in memory and on disk and decoded as
        // RGB_565.
        this.imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.company_icon_place_holder)
                .showImageOnFail(R.drawable.company_icon_place_holder)
                .showImageOnLoading(R.drawable.company_icon_place_holder)
                .resetViewBeforeLoading(true).cacheOnDisk(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true).displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300)).cacheInMemory(true).cacheOnDisc(true)
                .build();

        //default user salary
        userField = session.getCurrentSalary();
    }


    @Override
    public int getCount() {
        return this.jobs.size();
    }

    /**
     * Reads straight from the list given to the constructor, which the adapter keeps by reference,
     * so position must be in 0..getCount()-1 or List.get throws.
     */
    public JobPosting getJob(int position) {
        return this.jobs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final JobCardHolder holder;
        final JobPosting job;

        // A recycled view already carries its holder and its RTL badge layout, so inflation, view
        // lookup and the RTL adjustment happen only for new views.
        if (convertView == null) {
            final LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.match_job_card_layout, parent, false);
            final JobCardHolder newHolder = new JobCardHolder(convertView);
            convertView.setTag(newHolder);

            // In right-to-left locales the verified badge is aligned to the right edge of the
            // company icon instead of the left and pulled 10dp outward on the right and bottom; at
            // density 2 that is -20 px on each side.
            if (Navigator.isCurrentLocaleRtl()) {
                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) newHolder.verifiedIcon.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.iv_company_icon);
                layoutParams.addRule(RelativeLayout.ALIGN_LEFT, 0);
                layoutParams.setMargins(0, 0, (int) -(10f * density), (int) -(10f * density));
                newHolder.verifiedIcon.setLayoutParams(layoutParams);
            }

        }
        job = this.getJob(position);
        holder = (JobCardHolder) convertView.getTag();

        /**
         * measure the salary bar once the first card has been laid out
         */
        if (!layoutMeasured) {
            final View row = convertView;
            // The callback runs after the row is laid out, when the salary bar and arrow report
            // real sizes; before layout their getWidth returns 0.
            convertView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    layoutMeasured = true;
                    // The listener removes itself on its first call, so its measurement and
                    // tutorial check run once; below API 16 the older method name is used.
                    if (Build.VERSION.SDK_INT >= 16)
                        row.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    else
                        row.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    Log.i(LOG_TAG, "onGlobalLayout change");

                    salaryBarState = new SalaryBarState();
                    // Worked example for a 400 px bar: leftPadding 20 (5%), rightPadding 92 (23%),
                    // barWidth 400-20-92 = 288; a 24 px arrow gives pointerCenter 12.
                    salaryBarState.leftPadding = (int)(holder.salaryBar.getWidth() * 0.05f);
                    salaryBarState.rightPadding = (int)(holder.salaryBar.getWidth() * 0.23f);
                    salaryBarState.barWidth = holder.salaryBar.getWidth() - salaryBarState.leftPadding - salaryBarState.rightPadding;
                    salaryBarState.barHeight = holder.salaryBar.getHeight();
                    salaryBarState.pointerCenter = (int)(holder.arrowLeft.getWidth() * 0.5f);
                    // RTL arrows are mirrored from the bar's right edge.
                    salaryBarState.rtlOffset = holder.salaryBar.getWidth() - holder.pointerContainerLeft.getWidth();

                    // if no tutorial viewed
                    if (activity.isResumedState() &&
                            !AppSettings.getInstance(activity).isTutorialViewed() &&
                            !AppSettings.getInstance(activity).isTutorialViewStarted()) {

                        // The started flag is set before the tutorial activity launches, so
                        // another layout callback or a later bind can't open it again.
                        AppSettings.getInstance(activity).setTutorialViewStarted(true);

                        Intent intent = new Intent(activity, ImagePagerActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                        int paLocation[] = new int[2];
                        holder.paButton.getLocationOnScreen(paLocation);

                        Point point = new Point();
                        activity.getWindowManager().getDefaultDisplay().getSize(point);
                        // The extra holds the premium button's horizontal offset: its left x in
                        // LTR, and in RTL its distance from the display's right edge, e.g. display
                        // 1080, button at x 900 and 100 wide gives 1080-100-900 = 80.
                        point.x = Navigator.isCurrentLocaleRtl() ? point.x - holder.paButton.getWidth() - paLocation[0] : paLocation[0];

                        intent.putExtra("ib_pa_margin", point.x);
                        // The result returns to the activity's onActivityResult under request code
                        // 2.
                        activity.startActivityForResult(intent, 2);
                    }

                    // Cards bound before this point skipped the salary bar because salaryBarState
                    // was null; invalidating 50 ms later makes the list rebind them with the
                    // measured state.
                    row.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetInvalidated();
                        }
                    }, 50);
                }
            });
        }

        holder.jobTitle.setText(job.getJobTitle());
        holder.companyName.setText(job.getCompanyName());
        holder.locationText.setText(Navigator.formatJobLocation(getContext(), job));
        holder.experienceText.setText(activity.getString(R.string.experience) + " " + job.getExpFormatted());
        holder.functionalAreaText.setText(job.getCategoryName());
        if (premiumStatus.equals("Y")) {
            holder.paButton.setImageResource(R.drawable.button_pa);
        } else {
            holder.paButton.setImageResource(R.drawable.button_not_pa);
        }
        if (job.isSupportApproved())
            holder.verifiedIcon.setImageResource(R.drawable.verified);
        else
            holder.verifiedIcon.setImageResource(R.drawable.unverified);

        /**
         * bind salary bar view
         */
        if (!session.getUserId().equals("")) {
            hasUserSalary = true;
        }

        // Skipped until the layout callback has measured the bar, so the first cards are bound
        // without it until the delayed invalidation.
        if (salaryBarState != null) {
            // The user's salary is compared with the job's maximum salary, not its minimum.
            bindSalaryBar(getContext(), salaryBarState, holder, userField, job.getSalaryRangeMax(), hasUserSalary);
        }

        Navigator.loadImage(job.getCompanyLogo(), holder.companyIcon, imageOptions);


        // Only when Navigator.hasMultipleCities is true does the location open a dialog with
        // job.getCity(); other rows get a null listener so a recycled row drops a previous job's
        // dialog.
        if (Navigator.hasMultipleCities(job)) {
            holder.locationText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SimpleDialog.Builder b = new SimpleDialog.Builder(R.style.SimpleDialogLight);
                    b.message(job.getCity()).
                            title(getContext().getString(R.string.multiple_cities)).
                            positiveAction(getContext().getString(R.string.ok));

                    com.rey.material.app.DialogFragment.newInstance(b).
                            show(activity.getSupportFragmentManager(), null);
                }
            });
        } else
            holder.locationText.setOnClickListener(null);

        // Shared by the logo and the company name; a click does nothing unless the activity
        // reports a resumed state and the job isn't confidential, otherwise the company detail
        // fragment replaces the content under the tag companyDetail.
        final View.OnClickListener companyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity.isResumedState() && !job.isConfidential())
                    Navigator.replaceFragment(activity, R.id.fragment_place, CompanyDetailFragment.newInstance(job.getCompanyId()), "companyDetail");
            }
        };
        holder.companyIcon.setOnClickListener(companyClickListener);
        holder.companyName.setOnClickListener(companyClickListener);

        holder.paButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A new dialog is built on each click, and its message and logo follow
                // premiumStatus as read at construction.
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.meltatec_premium_dialog_layout);
                TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_message);
                ImageView ivLogo = (ImageView) dialog.findViewById(R.id.iv_premium_logo);
                if (premiumStatus.equals("Y")) {
                    tvMessage.setText(R.string.need_assistance);
                    ivLogo.setImageResource(R.drawable.meltatec_premium);
                } else {
                    tvMessage.setText(R.string.become_premium_member);
                    ivLogo.setImageResource(R.drawable.meltatec_premium_grey);
                }
                ImageButton scheduleCall = (ImageButton) dialog.findViewById(R.id.ib_schedule_call);
                scheduleCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Scheduling a call needs a signed-in user, judged by a non-empty user id,
                        // otherwise a sign-in toast shows; the dialog is dismissed in both cases.
                        if (!session.getUserId().equals(""))
                            activity.scheduleCall();
                        else
                            Toast.makeText(activity,
                                    activity.getString(R.string.signin),
                                    Toast.LENGTH_LONG)
                                    .show();

                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });


        holder.dislikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens the feedback screen for this job, passing its id as the jid extra.
                Intent intent = new Intent(activity, MatchJobFeedbackActivity.class);
                intent.putExtra("jid", job.getJobId());
                activity.startActivity(intent);
                Log.i(LOG_TAG, "start activity: MatchJobFeedbackActivity");
            }
        });

        return convertView;
    }

    /**
     * The activity doubles as the context for inflation, strings and dialogs.
     */
    private Context getContext() {
        return activity;
    }

    /**
     * Pixel geometry shared by all cards. gap, arrowOffset and useOffsets are never
     * assigned in this class, so they keep 0 and false here.
     */
    public static class SalaryBarState {
        /**
         * barWidth is the bar's width minus both paddings, the span that salary ratios scale;
         * barHeight is recorded, but applySalaryBar does not read it.
         */
        public int barHeight, barWidth;
        public int leftPadding, rightPadding;
        /**
         * Half the left arrow's width, subtracted from a point's x so the arrow's center lands on
         * that point.
         */
        public int pointerCenter;

        /**
         * rtlOffset is the bar width minus the left pointer container's width, the base from which
         * RTL pointer x values are mirrored.
         */
        public int rtlOffset, gap, arrowOffset;
        public boolean useOffsets;
        // The window width the detail screen measures its bar in.
        public int windowWidth;
    }

    /**
     * Parses both salary strings, turning null, empty or non-numeric text into 0, then passes the
     * numbers to applySalaryBar; isJobVisible decides whether the bar container is shown.
     */
    public static void bindSalaryBar(Context context, SalaryBarState salaryBarState, JobCardHolder holder, String userSalary, String jobSalary, final boolean isJobVisible) {
        Log.d(LOG_TAG, "salary bar string: user salary:" + userSalary + ", job salary:" + jobSalary);

        // default values
        int userSal = 0;
        int jobSal = 0;

        // parse salaries
        try {
            userSal = Integer.parseInt(userSalary);
        } catch (Exception ignored) {
        }
        try {
            jobSal = Integer.parseInt(jobSalary);
        } catch (Exception ignored) {
        }

        // view update
        try {
            applySalaryBar(context, salaryBarState, holder, userSal, jobSal, isJobVisible);
        } catch (Exception e) {
        }

        Log.d(LOG_TAG, "salary bar parsed: user salary:" + userSal + ", job salary:" + jobSal);
    }

    /**
     * Sizes the two bar segments and places the two arrow containers. The larger salary always
     * gets the full span w1, and the smaller one gets w2 scaled by their ratio, so equal salaries
     * give two full bars. Colors mark the outcome: red for a job paying below the user's salary,
     * green for one at or above it.
     */
    private static void applySalaryBar(Context context, SalaryBarState sb, JobCardHolder holder, int userSal, int jobSal, boolean isJobVisible) {
        int w1 = 0, w2 = 0; // left and right view width
        int lw = 0, rw = 0; // left and right pointer position

        if (jobSal < 1)
            jobSal = 1; // zero cannot be used as denominator for salaries
        if (userSal < 1)
            userSal = 1; // zero cannot be used as denominator for salaries

        // the left bar spans the full width, the right bar is scaled by the salary ratio
        if (jobSal < userSal) {
            // Job pays less, e.g. leftPadding 20, barWidth 288, user 50000, job 40000: w1 = 308
            // and w2 = 20 + 0.8*288 = 250, so the left arrow sits at 238 on the shorter segment's
            // end and the right arrow at 296.
            w1 = sb.leftPadding + sb.barWidth;
            w2 = (int) (sb.leftPadding + (jobSal / (float) userSal) * sb.barWidth);

            // pointer positions, shifted so that each arrow is centered on its point
            lw = w2 - sb.pointerCenter;
            rw = w1 - sb.pointerCenter;

            holder.salaryBarLeft.setBackgroundColor(Navigator.getThemeAttribute(context, R.attr.colorPrimary));
            holder.salaryBarRight.setBackgroundColor(context.getResources().getColor(R.color.red_seeker));

            holder.arrowLeft.setColorFilter(context.getResources().getColor(R.color.red_seeker), PorterDuff.Mode.SRC_IN);
            holder.arrowRight.setColorFilter(Navigator.getThemeAttribute(context, R.attr.colorPrimary), PorterDuff.Mode.SRC_IN);
        } else { // jobSal >= userSal
            w1 = sb.leftPadding + sb.barWidth;
            // Job pays at least as much, e.g. user 30000 and job 60000: w2 = 20 + 0.5*288 = 164,
            // and the arrows swap roles, with lw 296 on the full span and rw 152 on the scaled
            // one; two unparsable salaries both become 1 and land here.
            w2 = (int) (sb.leftPadding + (userSal / (float) jobSal) * sb.barWidth);
            lw = w1 - sb.pointerCenter;
            rw = w2 - sb.pointerCenter;

            holder.salaryBarLeft.setBackgroundColor(context.getResources().getColor(R.color.green_seeker));
            holder.salaryBarRight.setBackgroundColor(Navigator.getThemeAttribute(context, R.attr.colorPrimary));

            holder.arrowLeft.setColorFilter(context.getResources().getColor(R.color.green_seeker), PorterDuff.Mode.SRC_IN);
            holder.arrowRight.setColorFilter(Navigator.getThemeAttribute(context, R.attr.colorPrimary), PorterDuff.Mode.SRC_IN);
        }
        // The widths are written into the existing layout params, so they take effect after the
        // requestLayout call below.
        holder.salaryBarLeft.getLayoutParams().width = w1;
        holder.salaryBarRight.getLayoutParams().width = w2;

        /**
         * pointers are positioned with setX, each one pointing at its own bar segment;
         * positions are measured from the left side for LTR layouts
         * and from the right side for RTL layouts
         */
        if (Navigator.isCurrentLocaleRtl()) {
            // For states built by getView useOffsets is false, so RTL cards take the mirrored
            // branch.
            if (sb.useOffsets) {
                if (jobSal < userSal) {
                    /**
                     * RTL positions need to be adjusted here, we adjust them based on parent container's width and center pointer
                     */
                    holder.pointerContainerLeft.setX(sb.arrowOffset + sb.pointerCenter - (((ViewGroup) holder.arrowLeft.getParent()).getWidth() + w2 + sb.gap));
                    holder.pointerContainerRight.setX(sb.arrowOffset + sb.pointerCenter - (((ViewGroup) holder.arrowRight.getParent()).getWidth() + w1 + sb.gap));
                } else {
                    /**
                     * RTL positions need to be adjusted here, we adjust them based on parent container's width and center pointer
                     */
                    holder.pointerContainerLeft.setX(sb.arrowOffset + sb.pointerCenter - (((ViewGroup) holder.arrowLeft.getParent()).getWidth() + w1 + sb.gap));
                    holder.pointerContainerRight.setX(sb.arrowOffset + sb.pointerCenter - (((ViewGroup) holder.arrowRight.getParent()).getWidth() + w2 + sb.gap));
                }
            }
            /**
             * RTL positions mirrored from the RTL offset
             */
            else {
                // Mirrored example: a 400 px bar and a 40 px pointer container give rtlOffset 360,
                // so lw 238 becomes x 122 and rw 296 becomes x 64.
                holder.pointerContainerLeft.setX(sb.rtlOffset - lw);
                holder.pointerContainerRight.setX(sb.rtlOffset - rw);
            }
        }
        /**
         * LTR positions need to be adjusted here
         */
        else {
            // In LTR, lw and rw are used directly as x offsets from the parent's left edge.
            holder.pointerContainerLeft.setX(lw);
            holder.pointerContainerRight.setX(rw);
        }

        /**
         * notify layout requester
         */
        holder.salaryBarContainer.requestLayout();
        // GONE rather than INVISIBLE, so a hidden bar takes no space on the card.
        if (isJobVisible) {
            holder.salaryBarContainer.setVisibility(View.VISIBLE);
        } else {
            holder.salaryBarContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up each card view once per inflated row, so rebinding a recycled view doesn't repeat
     * findViewById.
     */
    public static class JobCardHolder {
        public View itemView;
        public ImageButton verifiedIcon, paButton, dislikeButton;
        public ImageView companyIcon;
        public TextView jobTitle, companyName, locationText, experienceText, functionalAreaText, salaryTextLeft, salaryTextRight;

        public View salaryBarContainer, salaryBar, salaryBarLeft, salaryBarRight, pointerContainerLeft, pointerContainerRight;
        public ImageView arrowLeft, arrowRight;

        public JobCardHolder(View view) {
            itemView = view;
            verifiedIcon = (ImageButton) view.findViewById(R.id.ibVerificationStatus);
            paButton = (ImageButton) view.findViewById(R.id.ib_pa);
            dislikeButton = (ImageButton) view.findViewById(R.id.ib_dislike_job);
            companyIcon = (ImageView) view.findViewById(R.id.iv_company_icon);

            jobTitle = (TextView) view.findViewById(R.id.tv_job_title);
            companyName = (TextView) view.findViewById(R.id.tv_company_name);
            locationText = (TextView) view.findViewById(R.id.tv_company_location);
            experienceText = (TextView) view.findViewById(R.id.tv_experience);
            functionalAreaText = (TextView) view.findViewById(R.id.tv_functional_area);

            salaryBarContainer = view.findViewById(R.id.fl_salary_bar_container);
            salaryBar = view.findViewById(R.id.v_salary_bar);
            salaryBarLeft = view.findViewById(R.id.v_salary_bar_1);
            salaryBarRight = view.findViewById(R.id.v_salary_bar_2);
            pointerContainerLeft = view.findViewById(R.id.ll_salary_pointer_container_1);
            pointerContainerRight = view.findViewById(R.id.ll_salary_pointer_container_2);
            salaryTextLeft = (TextView) view.findViewById(R.id.tv_salary_text_1);
            salaryTextRight = (TextView) view.findViewById(R.id.tv_salary_text_2);
            arrowLeft = (ImageView) view.findViewById(R.id.iv_salary_arrow_1);
            arrowRight = (ImageView) view.findViewById(R.id.iv_salary_arrow_2);

            if ("Harbor".equalsIgnoreCase("Harbor") ||
                    "Harbor".equalsIgnoreCase("Summit")) {
                paButton.setVisibility(View.INVISIBLE);
            }
        }
    }
}
