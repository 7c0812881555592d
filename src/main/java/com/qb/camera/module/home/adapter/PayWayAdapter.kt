/*
 * Lists payment options. Each row shows a name, a check icon and a provider logo. The row whose
 * layout position equals selectedPosition gets the selected icon and black text, and every other
 * row gets the unselected icon and grey text. convert compares against selectedPosition when it
 * draws, so a change shows only on rows that are rebound.
 */
package com.qb.camera.module.home.adapter

import entity.PayWay
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tuopu.xpxja.R

class PayWayAdapter(list: ArrayList<PayWay>) : BaseQuickAdapter<PayWay, BaseViewHolder>(R.layout.adapter_pay_way, list) {
    /**
     * Defaults to 0, so the first option appears chosen before anything else is picked.
     */
    var selectedPosition = 0
    /**
     * Starts equal to selectedPosition, that is 0. Nothing in this class changes it.
     */
    var lastPosition = selectedPosition

    override fun convert(holder: BaseViewHolder, item: PayWay) {
        val ivPayWay = holder.getView<ImageView>(R.id.payWayIv)
        val tvPayWayName = holder.getView<TextView>(R.id.payWayNameTv)
        tvPayWayName.text = item.name
        if (holder.layoutPosition == selectedPosition) {
            ivPayWay.setImageResource(R.drawable.ic_choose_pay_select)
            tvPayWayName.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.black))
        } else {
            ivPayWay.setImageResource(R.drawable.ic_choose_pay_unselect)
            tvPayWayName.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.color_666666))
        }
        // Only these two payWay strings set a logo. Any other value leaves imgPayWay as the layout
        // or an earlier bind left it.
        if (item.payWay == "wepay") {
            holder.setImageResource(R.id.imgPayWay, R.drawable.ic_wx_pay)
        } else if (item.payWay == "aliPay") {
            holder.setImageResource(R.id.imgPayWay, R.drawable.ic_ali_pay)
        }
    }
}
