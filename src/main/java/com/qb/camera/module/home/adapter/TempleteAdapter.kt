/*
 * Shows a template list with two row kinds, chosen by each item's type. Type 1 is a guide card
 * with a title, an animated button and a trial tag. Type 2 is a rounded image with a title. The
 * class implements LoadMoreModule and supplies a plain BaseLoadMoreModule, so the base adapter can
 * load more items.
 */
package com.qb.camera.module.home.adapter

import entity.TemplateEntity
import android.widget.ImageView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tuopu.xpxja.R
import state.AppState
import utils.ImageLoadUtils
import anim.AnimationUtils
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.module.LoadMoreModule

class TempleteAdapter(data: ArrayList<TemplateEntity>) :
    BaseMultiItemQuickAdapter<TemplateEntity, BaseViewHolder>(data), LoadMoreModule{
    init {
        // BaseMultiItemQuickAdapter picks the layout from each entity's item type. Only types 1
        // and 2 have a layout registered here.
        addItemType(1, R.layout.layout_home_category_content_guild_item)
        addItemType(2, R.layout.layout_home_category_content_item)
    }

    override fun convert(holder: BaseViewHolder, item: TemplateEntity) {
        when(holder.itemViewType) {
            1 -> {
                // The tag depends on a fixed trial code rather than on the item, so every guide
                // row shows the same tag state.
                if (AppState.isTrialAvailable("image_seg")) {
                    holder.setVisible(R.id.tvTag, true)
                } else {
                    holder.setGone(R.id.tvTag, true)
                }

                holder.setText(R.id.tvTitle, item.title)
                // The button animation is started on every bind of a guide row.
                AnimationUtils.animateView(holder.getView(R.id.tvGuildBtn))
            }
            2 -> {
                // 5f is the corner radius passed to the loader.
                ImageLoadUtils.loadRoundImage(item.image, holder.getView<ImageView>(R.id.img), 5f)

                holder.setText(R.id.tvTitle, item.title)
            }
        }
    }

    override fun addLoadMoreModule(baseQuickAdapter: BaseQuickAdapter<*, *>): BaseLoadMoreModule {
        return BaseLoadMoreModule(baseQuickAdapter)
    }
}
