/*
 * Binds a list of TypeHierarchy entries to RecyclerView rows, each showing a localized name, an
 * icon loaded from the network by the entry's id, and an arrow when the entry can be opened
 * further. Clicks go to the hosting RouteTypeSelectActivity, which is reached by casting the
 * context, so the adapter must be built with that activity. Tapping a row either opens the entry's
 * subtypes or selects it, while the radio button always selects it.
 */
package com.lantarel.typeHierarchy;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lantarel.GlideApp;
import com.lantarel.model.TypeHierarchy;
import com.lantarel.startup.R;
import com.lantarel.util.Util;

import java.util.List;

public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ViewHolder> {
  /**
   * Held by reference and read directly by binding and getItemCount, so it must not change size
   * without the adapter being notified.
   */
  private List<TypeHierarchy> items;
  /**
   * Serves both as the Glide context and, by cast, as the click target; any Context other than
   * RouteTypeSelectActivity makes row clicks throw ClassCastException.
   */
  private Context context;

  public ItemListAdapter(Context context, List<TypeHierarchy> items) {
    this.context = context;
    this.items = items;
  }

  @Override
  public ItemListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.row_route_type, parent, false);
    return new ItemListAdapter.ViewHolder(v);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    final TypeHierarchy typeHierarchy = items.get(position);
    holder.subTypeText.setText(Util.getName(typeHierarchy.name));

    // The icon path is built from the id, so id 7 gives a path ending in "ty7-si64.png".
    String mUrl =
        "http://theme.maps.example/rty/route/ty" + typeHierarchy.id + "-si64.png";
    GlideApp.with(context).asBitmap().load(mUrl).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        .placeholder(R.drawable.no_image)
        .into(holder.subTypeImageView);
    // The arrow follows the click rule below: id 0 never shows it, even with subtypes, because
    // tapping id 0 always selects it.
    holder.arrowImage.setVisibility(typeHierarchy.id == 0 || typeHierarchy.subTypes.size() == 0 ? View.GONE : View.VISIBLE);
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Trace: id 0 is selected whatever its subtypes; id 3 with two subtypes opens a new level;
        // id 3 with none is selected.
        if (typeHierarchy.id == 0) {
          ((RouteTypeSelectActivity) context).onItemSelected(typeHierarchy);
        } else {
          if (typeHierarchy.subTypes.size() > 0) {
            ((RouteTypeSelectActivity) context).onSubTypeClick(typeHierarchy);
          } else {
            ((RouteTypeSelectActivity) context).onItemSelected(typeHierarchy);
          }
        }
      }
    });
    // The radio button skips the drill-down, so an entry with subtypes can still be chosen as a
    // whole.
    holder.selectItem.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ((RouteTypeSelectActivity) context).onItemSelected(typeHierarchy);
      }
    });
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  /**
   * Looks up the row's four views once, when the row is created, so binding does not search the
   * layout each time.
   */
  protected class ViewHolder extends RecyclerView.ViewHolder {
    private TextView subTypeText;
    private ImageView subTypeImageView, arrowImage;
    private AppCompatRadioButton selectItem;

    private ViewHolder(View view) {
      super(view);
      subTypeText = view.findViewById(R.id.subTypeText);
      subTypeImageView = view.findViewById(R.id.subTypeImageView);
      arrowImage = view.findViewById(R.id.arrowImage);
      selectItem = view.findViewById(R.id.selectItem);
    }
  }
}
