/*
 * Abstract binding for the fragment_video_viewer_diary layout. It exposes the title text, the
 * RecyclerView, the divider and an image button as final fields. It keeps a bindable
 * DiaryListViewModel whose adapter the concrete subclass places into the RecyclerView. The static
 * inflate and bind factories use the layout's id with the default binding component.
 */
package com.renmebex.xzdc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renmebex.xzdc.viewmodels.DiaryListViewModel;

@SuppressWarnings("unchecked")
public abstract class FragmentVideoViewerDiaryBinding extends ViewDataBinding {

    @NonNull
    public final TextView diaryListTitle;

    @NonNull
    public final RecyclerView diaryRecyclerView;

    @NonNull
    public final View divider;

    @NonNull
    public final ImageView fabDiary;

    /**
     * Null until the subclass's setViewModel runs; getViewModel returns it as stored.
     */
    @Bindable
    protected DiaryListViewModel mViewModel;

    /**
     * The views arrive already resolved from the layout by the subclass constructor.
     */
    protected FragmentVideoViewerDiaryBinding(Object _bindingComponent, View _root,
            int _localFieldCount, TextView diaryListTitle, RecyclerView diaryRecyclerView,
            View divider, ImageView fabDiary) {
        super(_bindingComponent, _root, _localFieldCount);
        this.diaryListTitle = diaryListTitle;
        this.diaryRecyclerView = diaryRecyclerView;
        this.divider = divider;
        this.fabDiary = fabDiary;
    }

    /**
     * Implementations mark the model dirty and schedule a rebind that sets the list's adapter.
     */
    public abstract void setViewModel(@Nullable DiaryListViewModel viewModel);

    @Nullable
    public DiaryListViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static FragmentVideoViewerDiaryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentVideoViewerDiaryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast holds because this layout id maps to this binding type.
        return (FragmentVideoViewerDiaryBinding)ViewDataBinding.<ViewDataBinding>inflateInternal(inflater, com.renmebex.xzdc.R.layout.fragment_video_viewer_diary, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentVideoViewerDiaryBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attachment.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentVideoViewerDiaryBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // A null root means no layout parameters come from a container.
        return (FragmentVideoViewerDiaryBinding)ViewDataBinding.<ViewDataBinding>inflateInternal(inflater, com.renmebex.xzdc.R.layout.fragment_video_viewer_diary, null, false, component);
    }

    /**
     * Only for views inflated from fragment_video_viewer_diary.
     */
    public static FragmentVideoViewerDiaryBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentVideoViewerDiaryBinding bind(@NonNull View view, @Nullable Object component) {
        // Delegates to ViewDataBinding's bind with this layout's id.
        return (FragmentVideoViewerDiaryBinding)bind(component, view, com.renmebex.xzdc.R.layout.fragment_video_viewer_diary);
    }
}
