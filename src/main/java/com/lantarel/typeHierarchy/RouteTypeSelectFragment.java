/*
 * Shows one level of the type hierarchy as a vertical list through ItemListAdapter. The list is
 * handed over in newInstance and kept only in a field, not in the arguments. A fragment rebuilt by
 * the framework from saved state therefore has a null list, and its RecyclerView gets no adapter.
 */
package com.lantarel.typeHierarchy;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantarel.model.TypeHierarchy;
import com.lantarel.startup.R;

import java.util.List;

public class RouteTypeSelectFragment extends Fragment {
  private static final String DATA = "DATA";
  private RecyclerView recyclerView;
  private List<TypeHierarchy> typeHierarchies;
  private ItemListAdapter itemListAdapter;


  /**
   * Stores the caller's list by reference, so changes the activity makes to those objects show up
   * in the rows.
   */
  public static RouteTypeSelectFragment newInstance(List<TypeHierarchy> typeHierarchies) {
    RouteTypeSelectFragment fragment = new RouteTypeSelectFragment();
    fragment.typeHierarchies = typeHierarchies;
    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_route_type_select, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initComponents(view);
  }

  private void initComponents(View view) {
    recyclerView = view.findViewById(R.id.recyclerView);
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    // A null list leaves the RecyclerView empty instead of failing.
    if (typeHierarchies != null) {
      itemListAdapter = new ItemListAdapter(getActivity(), typeHierarchies);
      recyclerView.setAdapter(itemListAdapter);
    }
  }
}
