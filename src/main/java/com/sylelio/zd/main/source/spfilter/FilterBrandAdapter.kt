/*
 * Feeds a sticky-header brand list: grouped brands are flattened into one list headed by a
 * BRAND_ALL entry, and each row shows a name, an optional logo and a selected state. Setting
 * selectedBrand rebinds all rows. A row click reports its brand, or null for the BRAND_ALL row,
 * through onFilterBrandSelectedListener. Header ids come from the first character of each brand's
 * letter, so consecutive rows that share that character share one sticky header.
 */
package com.sylelio.zd.main.source.spfilter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseAdapter
import com.sylelio.zd.base.recycler.decoration.IStickyHeaderAdapter
import com.sylelio.zd.main.source.data.Brand
import com.sylelio.zd.main.source.data.BrandGroup
import com.sylelio.zd.net.image.GlideApp

class FilterBrandAdapter(context: Context) :
  BaseAdapter<Brand>(context),
  IStickyHeaderAdapter<FilterBrandStickyHolder> {

  var onFilterBrandSelectedListener: ((Brand?) -> Unit)? = null

  /**
   * Null means no specific brand, which renders the BRAND_ALL row as selected.
   */
  var selectedBrand: Brand? = null
    set(value) {
      field = value
      notifyDataSetChanged()
    }

  companion object {
    const val BRAND_ALL = "全部品牌"
  }

  fun setBrandData(groupData: List<BrandGroup>) {
    val list = ArrayList<Brand>()
    list.add(Brand(BRAND_ALL, null, null))
    groupData.forEach { group ->
      group.brands.forEach { brand ->
        brand.brandLetter = group.brandLetter
        list.add(brand)
      }
    }
    replaceAll(list)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return FilterBrandHolder(parent)
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val item = getItem(position)
    holder.itemView.apply {
      this.findViewById<TextView>(R.id.tv_brand_name).text = item.brand
      this.findViewById<TextView>(R.id.tv_brand_name).isSelected =
        (selectedBrand?.brand ?: BRAND_ALL) == item.brand
      if (!TextUtils.isEmpty(item.brandLogo)) {
        this.findViewById<ImageView>(R.id.iv_brand_icon).visibility = View.VISIBLE
        GlideApp.with(this.context)
          .load(item.brandLogo)
          .into(this.findViewById<ImageView>(R.id.iv_brand_icon))
      } else {
        // Hidden explicitly so a recycled row does not keep a previous item's logo visible.
        this.findViewById<ImageView>(R.id.iv_brand_icon).visibility = View.GONE
      }
      this.setOnClickListener {
        if (BRAND_ALL == item.brand) {
          onFilterBrandSelectedListener?.invoke(null)
        } else {
          onFilterBrandSelectedListener?.invoke(item)
        }
      }
    }
  }

  override fun getHeaderId(position: Int): Long {
    // Example: letter "B" gives 66 and a null letter gives -1, while an empty letter throws on
    // get(0).
    return getItem(position).brandLetter?.get(0)?.toLong() ?: -1L
  }

  override fun onCreateHeaderViewHolder(parent: ViewGroup): FilterBrandStickyHolder {
    return FilterBrandStickyHolder(parent)
  }

  override fun onBindHeaderViewHolder(viewHolder: FilterBrandStickyHolder, position: Int) {
    viewHolder.itemView.findViewById<TextView>(R.id.tv_letter).text =
      getItem(position).brandLetter
  }
}
