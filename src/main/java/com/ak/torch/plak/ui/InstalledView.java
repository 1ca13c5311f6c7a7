/*
 * Builds, in code alone, a screen shown after an app install. It has a white header with icon,
 * name, a version and size line and a status line, a row of two buttons pinned to the bottom, and
 * a scroll area between them holding two optional horizontal lists with titles. The constructor
 * creates every view and wires layout rules by generated ids. bind fills the text and icon from an
 * AppInfo, and callers then fill the lists and attach click handling through the getters. Both
 * list sections start hidden and are shown through two visibility setters that also share one
 * divider.
 */
package com.ak.torch.plak.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import com.ak.base.utils.ImageUtils;
import com.ak.base.utils.IdGenerator;
import com.ak.torch.base.widgets.HorizontalListView;
import com.ak.torch.plak.url.AppInfo;

/**
 * Fields hold views the constructor builds so that bind, the getters and the visibility setters
 * can reach them later; all are assigned before construction finishes.
 */
public class InstalledView extends RelativeLayout {
    private ImageView iconView;
    private TextView nameView;
    private TextView detailView;
    private TextView statusView;
    private TextView openButton;
    private TextView doneButton;
    private HorizontalListView todayList;
    private HorizontalListView relatedList;
    private TextView relatedTitle;
    private LinearLayout todaySection;
    private LinearLayout relatedSection;
    private View divider;

    public InstalledView(@NonNull Context context) {
        // Chains through the private byte constructor to the three-argument one with no attributes
        // and no default style, so every construction path runs the same layout code.
        this(context, (byte) 0);
    }

    private InstalledView(@NonNull Context context, byte marker) {
        this(context, null, 0);
    }

    public InstalledView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The light grey shows only where no white child covers it, such as the 8 dp spacer under
        // the header.
        setBackgroundColor(Color.rgb(241, 243, 246));

        RelativeLayout statusPart = new RelativeLayout(getContext());
        // Relative rules below refer to views by id, so each anchor view gets an id from
        // IdGenerator before any rule names it.
        statusPart.setId(IdGenerator.nextId());
        statusPart.setGravity(Gravity.CENTER);
        // The header wraps its content in height and sits at the top of this layout, since its
        // params carry no positioning rule; the bottom padding leaves 18 dp under the status line.
        statusPart.setPadding(0, 0, 0, ImageUtils.dpToPx(18));
        statusPart.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams statusPartLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        statusPart.setLayoutParams(statusPartLayoutParams);

        // icon view
        iconView = new ImageView(context);
        iconView.setId(IdGenerator.nextId());
        // A 72 dp square icon, 16 dp below the header top and centred horizontally. The name,
        // detail and status lines stack below it in that order through BELOW rules.
        RelativeLayout.LayoutParams iconViewLayoutParams = new RelativeLayout.LayoutParams(ImageUtils.dpToPx(72), ImageUtils.dpToPx(72));
        iconViewLayoutParams.setMargins(0, ImageUtils.dpToPx(16), 0, 0);
        iconViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        statusPart.addView(iconView, iconViewLayoutParams);

        // name view
        nameView = new TextView(context);
        nameView.setId(IdGenerator.nextId());
        RelativeLayout.LayoutParams nameViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameViewLayoutParams.addRule(RelativeLayout.BELOW, iconView.getId());
        nameViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        nameViewLayoutParams.setMargins(0, ImageUtils.dpToPx(10), 0, 0);
        // Single line with 24 dp side padding keeps long names on one centred row inside the
        // full-width view.
        nameView.setPadding(ImageUtils.dpToPx(24), 0, ImageUtils.dpToPx(24), 0);

        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        nameView.setGravity(Gravity.CENTER);
        nameView.setSingleLine();
        nameView.setTextColor(Color.rgb(37, 37, 37));
        nameView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);

        statusPart.addView(nameView, nameViewLayoutParams);


        // detail view
        detailView = new TextView(context);
        detailView.setId(IdGenerator.nextId());
        RelativeLayout.LayoutParams detailLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        detailLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        detailLayoutParams.addRule(RelativeLayout.BELOW, nameView.getId());
        detailLayoutParams.setMargins(0, ImageUtils.dpToPx(14), 0, 0);
        detailView.setPadding(ImageUtils.dpToPx(24), 0, ImageUtils.dpToPx(24), 0);

        detailView.setGravity(Gravity.CENTER);
        detailView.setSingleLine();
        detailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        detailView.setTextColor(Color.rgb(157, 157, 157));
        statusPart.addView(detailView, detailLayoutParams);


        // status view
        statusView = new TextView(context);
        statusView.setId(IdGenerator.nextId());
        // A bitmap decoded from the embedded base64 PNG is drawn left of the status text at its
        // intrinsic size, 8 dp from the text.
        Drawable drawable = new BitmapDrawable(getResources(), ImageUtils.decodeBase64("iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAAEEfUpiAAAABGdBTUEAALGPC/xhBQAAB4tJREFUWAmdV2lwFEUUfj72U0MG0wgZDcVIiJgKQgeXIqWUGpFsbwLvFChFDVbihdRRIVNoiIVCjCYREUBf4AlwcJSQUQt8UAiiKIBlUMhIW5OEsy1x+zO+F739OzuLB7l1M5M93vf+97Rx/QCmNfi/o091GT08LW8ahiG6CkzDi3pqcp7ANq7O/HuEoip35VwAKH5tbj/narS0KYi6rBitOdSxDDGQCE7sq/2PCg4Lkf7DMUJwVgEEabb+Z1vjQUwfiQJ+WfkC3/Lsu9h6uzGlVVI4TPDQgWFasC6wkehvaHTYNfuLy3S9eg2B3PAB2MWc//X7hdv6hCcXxN2PiSi4yLBt2fKKs7HAX5jo9MIGvUASqD0tBnTTDvBML9zHSWVFCAzWFNFzt1Dma/ltV4MKpPzyweCuW/F5VX6Qv2ZvaEg9NMdCfG7Inc2DIVB0Nt/slnpQ+G0jDHAogYgGCq8c+DdEzvh++4jCA6CSsLa8FewZUwpHA4G4Nvug/BO6xcyRlBCkXB5fzgI0/Y+CW3hLlh2dBP0YZ9kW88rE2lO3PnwLgOMyaIsogaQlu7dM7GixSoUcVYaW13NPV0nsNKZ1EcjemEF4jDGlPIX3bcv4grSUYMMf+sIhGThpWESCDuCzkQxqHt58H0XMxqBpj/awgKcBLGbcMhDOdPhlc4tvI2RdasHjzbUM9OOPLtYGoSNqADwp/BcU1gMA9VMWN3+MRYIgxVXlhoMhwI4B0dJyYZzSnjztl9fgqChQdXwYihwDYbajq9hffvnAiZLgo5586ofFooYTIUKCmwdV87Bn3Xug6WNtbwta2NOFKpJjeSCS7597DhKCoQL+RS8srjCHepQ7FRU7w77MJLZhN0+jxYyDmJaWdbomTzMwWp+uLTGJ+npbUWQKKQ1ruv6ApSNxzuALj9lGewxP5sZScRRO4lg4Z9vlxmgP2flaoVgmfV53dmD5rHp5rAnEJR0vnXcYKIGYmcipckv3ZipOMAxdmnOLFy9JsEjHWt24XKdLD1LfzY7SUc1hBGD89MpEtXXttajRcO4UOJTlSM4i6yeoLIIce/6tbXxBEIGqJrWRxXn8HhG9r5Qj3B64FikDaKgkyCTloEa0bSsFLhVvLimMC0Xnsq9BXRDhzmNlZzx94bAClWLRTHiOJA0VqgcBpCflg1l3jv4rnbX0eWmFFNm7Eo1ggSo4cLaUU9DQ7gN5je8KUAYyWA1C5YNvZf3bz2ylL/jDhWvokU1oCjo/uzkPjjDNQTKCmYBEZ9mpEHNmWLi3fhLOco0fmtRxOMdjWl71QgSyB1nedNmSGdOmDLwXFhccDtc6B7BPSbu9SI08WTM8ZJj+P2X5sUMfQIVJ6bHYMfJn2B0ZiFc5B7JUUX7noUoymO6DrqO8xTfhKP+x+PK71K2X/Cij6eBkUQxbLqfOLQaDvQ2wBV7F0A4GrFS1DAFfmP4sViMr3de8Km7SzwRPdocDy95VFKGhUHTN5NWDCW8HDFcxiUe0IImiRTbiHC4cX3U7Z6y6mLpTCJlH87/srgax7WYCxLs+QbqYmfvmVjdYoGxkUKQqKS2v3ejJ8r0Rbjx3onjnyVMBDNNH5q01kowjVHUjZr1KlPK/ANmJjm0858yAHKKp4jNuMYmE0AmYjf+r33Mvi7D4bzpVMEkBVDSu9YTDbM9YOhib5beLZRNYC+BLIdcyyl6pUl1GRMqBsyxqmJRz2tdXaaD8VxiVpS5dEly2baMEsHY/q94BVh5Zd5c/nnnXA8211RjuYtpW6NVGd/ekj1IHb1Pddnt7fgkPWM1r+f7fGxu46oi3B+3EeE/GnCP9hrYc46HdaYzD+bn3gR0Kq0PHoPKjg9Bx5ksgyCkw2BXq8GYhl+//znN7P4xvgJ1ECz0zgS3I4NHo2NVd/b+AiHcUexjiAkvUHEbok+vuGwJ3nD6JLjMPQb8TeuhRw+mVIivP3PiDVEHgr/gTshR3ZIN1rR/Atv//N5Kz0ZPJR9PH5QAFoafjRIBc4cUwdXZIrY3hs+DI6FmKD2+Afp164uOxAbkONxQXjgLvM4cy/GG9h2wCc+5Zmz8TUr7okBFgF2331+FpUk6rVhMWOInCm6GyweeZ4nq+46Bv3E9OJkKS4bNhmHpeZZuc8cuWNO63er/WwBMgWo244Df2RuLtePkwG+z+KdCb3GJmuA5BBYNuwMmZZ1tkSc2tnV+Byub3kNRYg2xa0s5cZJju3uAw5FLFjD9gN8TDgePIJ4fzUlGl32OpStpsOSsOTDOPZzrv+iqh+ePbRBnDG6AFjJt6tvikYQo7nO5MkZsHe2P/0e45nClq6erYQcq8YAlr+QQ6KRG1clU0kHDQ7gGsXiUaCKXGL3pknh5wiNb3ITqMrPPmPrRyHl8MvEKcLT5mFT3yFgUbkFsQQohZidlBJdt6TCRJ6WN32AlzTF91/gV/Egp9SkBSMU1hx92tbUazyD54+jW/NcUr6rE/fOb9eFYLx+Sx174aOSq+PJJMPrbABIwvEmT9dCJlmmGblyPBT6XMSMfK50vCq3jUoYA/oX7GR2+P2qQ5/Pa0f6Uo7ydk/p/ATd2k20ZaCfKAAAAAElFTkSuQmCC"));
        statusView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        statusView.setCompoundDrawablePadding(ImageUtils.dpToPx(8));
        // Wrap-content width plus CENTER_HORIZONTAL centres the icon and text together as one
        // unit, unlike the full-width name and detail lines, which centre by gravity.
        RelativeLayout.LayoutParams statusViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        statusViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        statusViewLayoutParams.addRule(RelativeLayout.BELOW, detailView.getId());
        statusViewLayoutParams.setMargins(0, ImageUtils.dpToPx(14), 0, 0);
        statusView.setPadding(ImageUtils.dpToPx(24), 0, ImageUtils.dpToPx(24), 0);

        statusView.setGravity(Gravity.CENTER);
        statusView.setSingleLine();
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        statusView.setTextColor(Color.rgb(42, 42, 42));
        statusPart.addView(statusView, statusViewLayoutParams);

        // add it to parent
        this.addView(statusPart);

        // spacer
        Space spacer = new Space(this.getContext());
        spacer.setId(IdGenerator.nextId());
        // An 8 dp gap whose background is this layout's grey, separating the header from the
        // scroll area.
        RelativeLayout.LayoutParams spaceLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ImageUtils.dpToPx(8));
        spaceLayoutParams.addRule(RelativeLayout.BELOW, statusPart.getId());
        spacer.setLayoutParams(spaceLayoutParams);
        this.addView(spacer);

        LinearLayout buttonPart = new LinearLayout(context);
        buttonPart.setId(IdGenerator.nextId());
        buttonPart.setBackgroundColor(Color.WHITE);
        buttonPart.setGravity(Gravity.CENTER_VERTICAL);
        buttonPart.setPadding(ImageUtils.dpToPx(16), 0, ImageUtils.dpToPx(16), 0);

        // A 50 dp tall bar pinned to the bottom edge; the scroll view is later placed between the
        // spacer and this bar.
        RelativeLayout.LayoutParams btnLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ImageUtils.dpToPx(50));
        btnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        openButton = new TextView(this.getContext());
        openButton.setGravity(Gravity.CENTER);
        openButton.setSingleLine();
        openButton.setTextColor(Color.WHITE);
        openButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);


        GradientDrawable openButtonDrawable = new GradientDrawable();
        openButtonDrawable.setCornerRadius(ImageUtils.dpToPx(10));
        openButtonDrawable.setColor(Color.rgb(57, 163, 244));
        // Filled rounded rectangle in the accent blue with white text, which sets the open button
        // apart from the outlined done button.
        openButton.setBackgroundDrawable(openButtonDrawable);

        // Zero width with weight 1 on both buttons splits the free width evenly. For example, on a
        // 360 dp wide screen, 16 dp padding on each side leaves 328 dp. The two 8 dp inner margins
        // leave 312 dp, so each button is 156 dp wide.
        LinearLayout.LayoutParams openParams = new LinearLayout.LayoutParams(0, ImageUtils.dpToPx(36), 1);
        openParams.leftMargin = ImageUtils.dpToPx(8);
        openButton.setLayoutParams(openParams);

        doneButton = new TextView(this.getContext());
        doneButton.setGravity(Gravity.CENTER);
        doneButton.setSingleLine();
        doneButton.setTextColor(Color.rgb(57, 163, 244));
        doneButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        GradientDrawable doneButtonDrawable = new GradientDrawable();
        doneButtonDrawable.setCornerRadius(ImageUtils.dpToPx(10));
        // Outline only, with no fill, so the done button shows the accent blue as border and text
        // over the white bar.
        doneButtonDrawable.setStroke(2, Color.rgb(57, 163, 244));
        doneButton.setBackgroundDrawable(doneButtonDrawable);

        LinearLayout.LayoutParams doneParams = new LinearLayout.LayoutParams(0, ImageUtils.dpToPx(36), 1);
        doneParams.rightMargin = ImageUtils.dpToPx(8);
        doneButton.setLayoutParams(doneParams);

        // Because of this order, done sits on the left and open on the right; the margins set
        // above form the 16 dp gap between them.
        buttonPart.addView(doneButton);
        buttonPart.addView(openButton);

        this.addView(buttonPart, btnLayoutParams);

        ScrollView scrollView = new ScrollView(this.getContext());
        scrollView.setId(IdGenerator.nextId());
        scrollView.setBackgroundColor(Color.WHITE);


        // The match-parent height is bounded by the BELOW and ABOVE rules, so the scroll view
        // fills exactly the space between the spacer and the button bar and scrolls when the
        // sections are taller.
        RelativeLayout.LayoutParams scrollViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollViewLayoutParams.addRule(RelativeLayout.BELOW, spacer.getId());
        scrollViewLayoutParams.addRule(RelativeLayout.ABOVE, buttonPart.getId());


        LinearLayout scrollContent = new LinearLayout(context);
        scrollContent.setId(IdGenerator.nextId());
        scrollContent.setOrientation(LinearLayout.VERTICAL);
        scrollContent.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        todaySection = new LinearLayout(this.getContext());
        todaySection.setId(IdGenerator.nextId());
        todaySection.setOrientation(LinearLayout.VERTICAL);
        todaySection.setBackgroundColor(Color.WHITE);
        // Starts GONE so the section takes no space until setTodaySectionVisible(true) is called;
        // the related section below starts the same way.
        todaySection.setVisibility(GONE);
        todaySection.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView todayTitle = new TextView(this.getContext());
        // A fixed title meaning today's recommendations; the related title instead gets its text
        // in bind.
        todayTitle.setText("今日推荐");
        todayTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        todayTitle.setId(IdGenerator.nextId());
        todayTitle.setTextColor(Color.rgb(42, 42, 42));
        todayTitle.setSingleLine();
        todayTitle.setEllipsize(TextUtils.TruncateAt.END);
        todayTitle.setPadding(ImageUtils.dpToPx(14), ImageUtils.dpToPx(18), 0, 0);
        todayTitle.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        todayList = new HorizontalListView(this.getContext());
        todayList.setId(IdGenerator.nextId());
        todayList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The list asks for match-parent height inside a wrap-content section. The 8 dp left and
        // bottom padding is set only on this list, not on the related one.
        todayList.setPadding(ImageUtils.dpToPx(8), 0, 0, ImageUtils.dpToPx(8));

        todaySection.addView(todayTitle);
        todaySection.addView(todayList);

        relatedTitle = new TextView(this.getContext());
        relatedTitle.setId(IdGenerator.nextId());
        relatedTitle.setTextColor(Color.rgb(42, 42, 42));
        relatedTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        relatedTitle.setSingleLine();
        relatedTitle.setEllipsize(TextUtils.TruncateAt.END);
        relatedTitle.setPadding(ImageUtils.dpToPx(14), ImageUtils.dpToPx(18), 0, 0);
        relatedTitle.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        relatedList = new HorizontalListView(this.getContext());
        relatedList.setId(IdGenerator.nextId());
        relatedList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        relatedSection = new LinearLayout(this.getContext());
        relatedSection.setId(IdGenerator.nextId());
        relatedSection.setOrientation(LinearLayout.VERTICAL);
        relatedSection.setBackgroundColor(Color.WHITE);
        relatedSection.setVisibility(GONE);
        relatedSection.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        relatedSection.addView(relatedTitle);
        relatedSection.addView(relatedList);

        // One shared 8 dp grey bar between the two sections. Unlike them it starts visible, and
        // each visibility setter changes it.
        divider = new View(this.getContext());
        divider.setId(IdGenerator.nextId());
        divider.setBackgroundColor(Color.rgb(241, 243, 246));
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ImageUtils.dpToPx(8)));

        scrollContent.addView(todaySection);
        scrollContent.addView(divider);
        scrollContent.addView(relatedSection);

        scrollView.addView(scrollContent);

        this.addView(scrollView, scrollViewLayoutParams);
    }

    /**
     * appInfo must be non-null. Status, button and title text are set on every call, so a view can
     * be rebound to another app. For example, version "1.2" and size "5MB" give the detail line
     * 版本：1.2  大小：5MB, whose labels mean version and size.
     */
    public final void bind(AppInfo appInfo) {
        nameView.setText(appInfo.getName());
        detailView.setText(String.format("版本：%s  大小：%s", appInfo.getVersion(), appInfo.getSize()));
        statusView.setText("安装完成");
        openButton.setText("打开");
        doneButton.setText("完成");
        // The related-list title reads, in effect, users who installed this app also install, with
        // the app name inserted.
        relatedTitle.setText(String.format("安装了%s的用户还会安装", appInfo.getName()));
        iconView.setImageDrawable(appInfo.getIcon());
    }

    /**
     * Exposed so callers can attach an adapter and listeners; this view never fills either list
     * itself.
     */
    public final HorizontalListView getRelatedList() {
        return relatedList;
    }

    public final HorizontalListView getTodayList() {
        return todayList;
    }

    /**
     * The divider follows whichever setter ran last. Showing the today section and then hiding the
     * related one hides the divider even though the today section stays visible.
     */
    public final void setTodaySectionVisible(boolean visible) {
        this.todaySection.setVisibility(visible ? VISIBLE : GONE);
        divider.setVisibility(visible ? VISIBLE : GONE);
    }

    public final void setRelatedSectionVisible(boolean visible) {
        this.relatedSection.setVisibility(visible ? VISIBLE : GONE);
        divider.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The button text is set in bind, but click handling is left to the caller through these
     * getters.
     */
    public final TextView getOpenButton() {
        return openButton;
    }

    public final TextView getDoneButton() {
        return doneButton;
    }
}
