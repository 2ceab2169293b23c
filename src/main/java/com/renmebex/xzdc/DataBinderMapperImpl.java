/*
 * Maps the app's three data-binding layouts to their generated binding classes. A layout resource
 * id is first turned into an internal constant 1–3, and the root view's tag must then match that
 * layout's expected string, otherwise it throws. Layouts not in the table give null, so other
 * mappers can handle them. `getLayoutId` maps tags back to resource ids, and `convertBrIdToString`
 * maps binding-variable ids to their names. `collectDependencies` adds the base-adapters library
 * mapper alongside this one.
 */
package com.renmebex.xzdc;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renmebex.xzdc.databinding.ActivityDiaryListBindingImpl;
import com.renmebex.xzdc.databinding.DiaryItemBindingImpl;
import com.renmebex.xzdc.databinding.FragmentVideoViewerDiaryBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  private static final int LAYOUT_ACTIVITYDIARYLIST = 1;

  private static final int LAYOUT_DIARYITEM = 2;

  private static final int LAYOUT_FRAGMENTVIDEOVIEWERDIARY = 3;

  /**
   * `SparseIntArray.get` returns 0 for an unknown key. That is why the internal constants start at
   * 1, and why 0 means the layout is not one of these three.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.renmebex.xzdc.R.layout.activity_diary_list, LAYOUT_ACTIVITYDIARYLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.renmebex.xzdc.R.layout.diary_item, LAYOUT_DIARYITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.renmebex.xzdc.R.layout.fragment_video_viewer_diary, LAYOUT_FRAGMENTVIDEOVIEWERDIARY);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A root inflated for data binding must carry a tag; a null tag throws rather than returning
      // null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYDIARYLIST: {
          // The tag must equal this exact string. Any other tag on this layout throws
          // `IllegalArgumentException` instead of returning null.
          if ("layout/activity_diary_list_0".equals(tag)) {
            return new ActivityDiaryListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_diary_list is invalid. Received: " + tag);
        }
        case  LAYOUT_DIARYITEM: {
          if ("layout/diary_item_0".equals(tag)) {
            return new DiaryItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for diary_item is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTVIDEOVIEWERDIARY: {
          if ("layout/fragment_video_viewer_diary_0".equals(tag)) {
            return new FragmentVideoViewerDiaryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_video_viewer_diary is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * Only the first view's tag is checked, and it must be non-null. For all three layouts this
   * overload then returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // A null or unknown tag gives 0, the same "no layout" value the lookup table uses.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // `SparseArray.get` returns null for an id not in the table.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Added so that the base-adapters library's bindings are also consulted by the data-binding
    // framework.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "position");
      sKeys.put(2, "viewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

    static {
      sKeys.put("layout/activity_diary_list_0", com.renmebex.xzdc.R.layout.activity_diary_list);
      sKeys.put("layout/diary_item_0", com.renmebex.xzdc.R.layout.diary_item);
      sKeys.put("layout/fragment_video_viewer_diary_0", com.renmebex.xzdc.R.layout.fragment_video_viewer_diary);
    }
  }
}
