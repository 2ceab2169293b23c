/*
 * Abstract binding for the activity_diary_list layout. It exposes the layout's eight views as
 * final fields and keeps the bindable DiaryListViewModel. Its static inflate and bind factories
 * all end in ViewDataBinding with the layout's id, so the returned object is the concrete subclass
 * for this layout. That subclass implements setViewModel and does the actual view updates.
 */
package com.renmebex.xzdc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renmebex.xzdc.viewmodels.DiaryListViewModel;

@SuppressWarnings("unchecked")
public abstract class ActivityDiaryListBinding extends ViewDataBinding {

    @NonNull
    public final FloatingActionButton deleteDiary;

    @NonNull
    public final RecyclerView diaryRecyclerView;

    @NonNull
    public final FloatingActionButton fabDiary;

    @NonNull
    public final FragmentContainerView fragmentContainer;

    @NonNull
    public final TextView noContents;

    @NonNull
    public final ContentLoadingProgressBar spinnerLoading;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView toolbarTitle;

    /**
     * Written only by the subclass's setViewModel; it stays null until a view model is supplied,
     * and getViewModel returns it unchanged.
     */
    @Bindable
    protected DiaryListViewModel mViewModel;

    /**
     * The views arrive already resolved from the layout. _localFieldCount is how many observable
     * fields the subclass can register for change tracking.
     */
    protected ActivityDiaryListBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                       FloatingActionButton deleteDiary, RecyclerView diaryRecyclerView,
                                       FloatingActionButton fabDiary, FragmentContainerView fragmentContainer,
                                       TextView noContents, ContentLoadingProgressBar spinnerLoading,
                                       Toolbar toolbar, TextView toolbarTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.deleteDiary = deleteDiary;
        this.diaryRecyclerView = diaryRecyclerView;
        this.fabDiary = fabDiary;
        this.fragmentContainer = fragmentContainer;
        this.noContents = noContents;
        this.spinnerLoading = spinnerLoading;
        this.toolbar = toolbar;
        this.toolbarTitle = toolbarTitle;
    }

    /**
     * Implementations store the model, mark it dirty and schedule a rebind, so views update on the
     * next binding pass rather than at once.
     */
    public abstract void setViewModel(@Nullable DiaryListViewModel viewModel);

    @Nullable
    public DiaryListViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static ActivityDiaryListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default binding component, so callers don't have to pass one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityDiaryListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast holds because inflating activity_diary_list through data binding produces this
        // binding type.
        return (ActivityDiaryListBinding)ViewDataBinding.<ViewDataBinding>inflateInternal(inflater, com.renmebex.xzdc.R.layout.activity_diary_list, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityDiaryListBinding inflate(@NonNull LayoutInflater inflater) {
        // There is no parent, so the root is not attached and gets no layout parameters from a
        // container.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityDiaryListBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Passing null root and false is what the parent-less overload relies on.
        return (ActivityDiaryListBinding)ViewDataBinding.<ViewDataBinding>inflateInternal(inflater, com.renmebex.xzdc.R.layout.activity_diary_list, null, false, component);
    }

    /**
     * For a view already inflated from activity_diary_list; binding a view from another layout
     * breaks the cast.
     */
    public static ActivityDiaryListBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityDiaryListBinding bind(@NonNull View view, @Nullable Object component) {
        // Delegates to ViewDataBinding's bind, which looks up the binding for the given layout id.
        return (ActivityDiaryListBinding)bind(component, view, com.renmebex.xzdc.R.layout.activity_diary_list);
    }
}
