/*
 * Inflates the activity_statistics layout and binds eleven views. These are a date label, month
 * and year Buttons, four image views, a HeatmapView, a FixShadowLayout container, a LinearLayout
 * and the root as main. bind resolves children by id in order and throws with the first missing
 * id, while main is cast from the root rather than searched for. The binding thus holds the root
 * twice, as rootView and as main.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;
import com.drabelix.reader.component.view.chart.HeatmapView;
import com.drabelix.reader.component.view.shadow.FixShadowLayout;

/**
 * {@link androidx.viewbinding.ViewBinding @ViewBinding } 实现类 获取视图对象
 */
public final class ActivityStatisticsBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView date;

    /**
     * Same object as rootView; getRoot and main return one view.
     */
    @NonNull
    public final ConstraintLayout main;

    @NonNull
    public final Button month;

    @NonNull
    public final ImageView monthNext;

    @NonNull
    public final ImageView monthPrevious;

    @NonNull
    public final HeatmapView statistics;

    @NonNull
    public final FixShadowLayout statisticsFragmentContainer;

    @NonNull
    public final LinearLayout toggleButton;

    @NonNull
    public final Button year;

    @NonNull
    public final ImageView yearNext;

    @NonNull
    public final ImageView yearPrevious;

    private ActivityStatisticsBinding(@NonNull ConstraintLayout rootView, @NonNull TextView date,
            @NonNull ConstraintLayout main, @NonNull Button month, @NonNull ImageView monthNext,
            @NonNull ImageView monthPrevious, @NonNull HeatmapView statistics,
            @NonNull FixShadowLayout statisticsFragmentContainer,
            @NonNull LinearLayout toggleButton, @NonNull Button year, @NonNull ImageView yearNext,
            @NonNull ImageView yearPrevious) {
        this.rootView = rootView;
        this.date = date;
        this.main = main;
        this.month = month;
        this.monthNext = monthNext;
        this.monthPrevious = monthPrevious;
        this.statistics = statistics;
        this.statisticsFragmentContainer = statisticsFragmentContainer;
        this.toggleButton = toggleButton;
        this.year = year;
        this.yearNext = yearNext;
        this.yearPrevious = yearPrevious;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityStatisticsBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent the root's layout_* attributes yield no layout params, and the view is
        // not attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityStatisticsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // 仅仅处理inflate
        View root = inflater.inflate(R.layout.activity_statistics, parent, false);
        // Attaching is done here, not inside inflate, so bind receives the same root on both
        // paths. A true flag needs a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityStatisticsBinding bind(@NonNull View rootView) {
        // 处理 绑定视图对象
        int id;
        // Each lookup sets id first, so a break leaves it on the failing id; views are checked in
        // this order and only the first missing one is reported.
        missingId:
        {
            id = R.id.date;
            TextView date = ViewBindings.findChildViewById(rootView, id);
            if (date == null) {
                break missingId;
            }

            // findChildViewById searches only below the root, so the root is cast directly and
            // this step cannot break out. A root that is not a ConstraintLayout throws
            // ClassCastException here, before month and the later views are looked up.
            ConstraintLayout main = (ConstraintLayout) rootView;

            id = R.id.month;
            Button month = ViewBindings.findChildViewById(rootView, id);
            if (month == null) {
                break missingId;
            }

            id = R.id.month_next;
            ImageView monthNext = ViewBindings.findChildViewById(rootView, id);
            if (monthNext == null) {
                break missingId;
            }

            id = R.id.month_previous;
            ImageView monthPrevious = ViewBindings.findChildViewById(rootView, id);
            if (monthPrevious == null) {
                break missingId;
            }

            id = R.id.statistics;
            // The result is cast to HeatmapView on assignment, so a view with this id of another
            // type throws ClassCastException instead of reaching the missing-id path.
            HeatmapView statistics = ViewBindings.findChildViewById(rootView, id);
            if (statistics == null) {
                break missingId;
            }

            id = R.id.statistics_fragment_container;
            FixShadowLayout statisticsFragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (statisticsFragmentContainer == null) {
                break missingId;
            }

            id = R.id.toggleButton;
            LinearLayout toggleButton = ViewBindings.findChildViewById(rootView, id);
            if (toggleButton == null) {
                break missingId;
            }

            id = R.id.year;
            Button year = ViewBindings.findChildViewById(rootView, id);
            if (year == null) {
                break missingId;
            }

            id = R.id.year_next;
            ImageView yearNext = ViewBindings.findChildViewById(rootView, id);
            if (yearNext == null) {
                break missingId;
            }

            id = R.id.year_previous;
            ImageView yearPrevious = ViewBindings.findChildViewById(rootView, id);
            if (yearPrevious == null) {
                break missingId;
            }

            // Arguments are positional; month and year are both Buttons and four arguments are
            // ImageViews, so swapping same-typed arguments compiles but wires the wrong views.
            return new ActivityStatisticsBinding((ConstraintLayout) rootView, date, main, month,
                    monthNext, monthPrevious, statistics, statisticsFragmentContainer,
                    toggleButton, year, yearNext, yearPrevious);
        }
        // Turns the failing id into its resource name, so a missing year_previous reports that
        // name rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
