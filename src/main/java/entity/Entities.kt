/*
 * Data holders for the home feed, banners, quick links, template pages and pay options; every
 * field but PayWay's has a default, so each of the others can be built with no arguments.
 */
package entity

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * code decides where a tap leads: QuickLinkClickListener opens photo repair for "lzpxf" and the
 * picture picker with the code for any other value.
 */
class QuickLinkEntity(
    val title: String = "",
    val image: String = "",
    val code: String = "",
    val templateId: String = "",
    val templateCategoryId: String = ""
)

/** A template row: item type 1 is the guide row, 2 a template. */
class TemplateEntity(
    val id: String = "",
    val title: String = "",
    val image: String = "",
    override val itemType: Int = 2
) : MultiItemEntity

class CategoryEntity(val id: String = "", val name: String = "")

class HomeBannersEntity(val data: ArrayList<QuickLinkEntity>)

class HomeQuickLinksEntity(val data: ArrayList<QuickLinkEntity>, val data2: ArrayList<QuickLinkEntity>)

class HomeCategoriesEntity(val data: ArrayList<CategoryEntity>)

/** The home feed as the server sends it. */
class HomeEntity(
    val banners: ArrayList<QuickLinkEntity> = ArrayList(),
    val quickLinks: ArrayList<QuickLinkEntity> = ArrayList(),
    val quickLinks2: ArrayList<QuickLinkEntity> = ArrayList(),
    val categories: ArrayList<CategoryEntity> = ArrayList()
)

class TemplatePage(val list: ArrayList<TemplateEntity> = ArrayList(), val hasMore: Boolean = false)

class PayWay(val name: String, val payWay: String)
