/*
 * Abstract binding for the diary_item row layout. It exposes the card, the title, the date and the
 * delete checkbox as final fields. It holds two bindable variables: the row position and the
 * shared DiaryListViewModel that supplies each row's data. Its static inflate and bind factories
 * use the diary_item layout id, so they produce the concrete row binding.
 */
package com.renmebex.xzdc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renmebex.xzdc.viewmodels.DiaryListViewModel;

@SuppressWarnings("unchecked")
public abstract class DiaryItemBinding extends ViewDataBinding {

    @NonNull
    public final AppCompatCheckBox deleteCheck;

    @NonNull
    public final CardView diaryCard;

    @NonNull
    public final TextView diaryDate;

    @NonNull
    public final TextView diaryTitle;

    /**
     * Boxed so it can be null before the adapter supplies a row index; the subclass passes it as
     * is to the view model's per-row lookups.
     */
    @Bindable
    protected Integer mPosition;

    /**
     * The list's view model, which every row binding receives so that it can look up its own entry
     * by position.
     */
    @Bindable
    protected DiaryListViewModel mViewModel;

    /**
     * _localFieldCount is the number of observable fields the subclass registers.
     */
    protected DiaryItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AppCompatCheckBox deleteCheck, CardView diaryCard, TextView diaryDate,
            TextView diaryTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.deleteCheck = deleteCheck;
        this.diaryCard = diaryCard;
        this.diaryDate = diaryDate;
        this.diaryTitle = diaryTitle;
    }

    /**
     * Implementations mark the position dirty and schedule a rebind, so the row's text changes on
     * the next binding pass.
     */
    public abstract void setPosition(@Nullable Integer position);

    @Nullable
    public Integer getPosition() {
        return mPosition;
    }

    /**
     * Setting this alone also refreshes both texts, because they are read from this model.
     */
    public abstract void setViewModel(@Nullable DiaryListViewModel viewModel);

    @Nullable
    public DiaryListViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * Uses the default binding component.
     */
    @NonNull
    public static DiaryItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DiaryItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast holds because the diary_item layout maps to this binding type.
        return (DiaryItemBinding)ViewDataBinding.<ViewDataBinding>inflateInternal(inflater, com.renmebex.xzdc.R.layout.diary_item, root, attachToRoot, component);
    }

    @NonNull
    public static DiaryItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Not attached to any parent.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DiaryItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (DiaryItemBinding)ViewDataBinding.<ViewDataBinding>inflateInternal(inflater, com.renmebex.xzdc.R.layout.diary_item, null, false, component);
    }

    /**
     * Only for views inflated from diary_item.
     */
    public static DiaryItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static DiaryItemBinding bind(@NonNull View view, @Nullable Object component) {
        return (DiaryItemBinding)bind(component, view, com.renmebex.xzdc.R.layout.diary_item);
    }
}
