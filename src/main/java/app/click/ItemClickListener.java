/*
 * Click handler whose behaviour is chosen by kind. Kind 0 treats payload as an AlertDialog and
 * owner as a FragmentActivity: it may record an analytics event, closes the dialog and opens
 * OrderManageActivity. Any other kind handles a banner page click. It maps the holder's adapter
 * position to a data index and passes that index to the adapter's BannerClickListener. The
 * listener's own kind then chooses between opening a template in PhotoRepairActivity and posting
 * an OpenTemplateEvent.
 */
package app.click;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.qb.camera.App;
import com.qb.camera.module.compose.ui.PhotoRepairActivity;
import com.qb.camera.module.order.OrderManageActivity;
import com.umeng.analytics.MobclickAgent;
import com.zhpan.bannerview.BaseBannerAdapter;
import com.zhpan.bannerview.BaseViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import click.ClickUtils;
import state.AppState;
import entity.HomeBannersEntity;
import entity.QuickLinkEntity;
import entity.TemplateEntity;
import event.OpenTemplateEvent;
import listener.BannerClickListener;
import utils.ImageLoadUtils;

public final class ItemClickListener implements View.OnClickListener {
    public final int kind;
    public final Object payload;
    public final Object owner;

    public ItemClickListener(Object payload, Object owner, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                AlertDialog dialog = (AlertDialog) this.payload;
                Context context = (FragmentActivity) this.owner;
                // report the click only when analytics is on and a key is configured
                if (AppState.privacyAgreed
                        && !(TextUtils.isEmpty("YOUR_UMENG_APP_KEY") && TextUtils.isEmpty("YOUR_UMENG_APP_KEY"))) {
                    // The event is sent with the application context from App, not the activity,
                    // and the same event id is written to AppLogger.
                    MobclickAgent.onEvent(App.Companion.getContext(), "order_popup_yes_detail_click");
                    AppLogger.log("um eventId\uff1aorder_popup_yes_detail_click");
                }
                dialog.dismiss();
                context.startActivity(new Intent(context, OrderManageActivity.class));
                break;
            }
            default: {
                BaseBannerAdapter adapter = (BaseBannerAdapter) this.payload;
                BaseViewHolder holder = (BaseViewHolder) this.owner;
                int adapterPosition = holder.getAdapterPosition();
                // A position of -1 means the holder is no longer bound to an item. The click is
                // dropped then, and also when the adapter has no page-click listener.
                if (adapter.mPageClickListener != null && adapterPosition != -1) {
                    // getRealPosition turns the adapter position into an index using
                    // getListSize(). Both branches below pick their item with that index, not with
                    // the raw position.
                    int position = ImageLoadUtils.getRealPosition(holder.getAdapterPosition(), adapter.getListSize());
                    // The cast requires every page-click listener set on this adapter to be a
                    // BannerClickListener. Its kind, payload and owner fields choose the branch
                    // and carry the data.
                    BannerClickListener listener = (BannerClickListener) adapter.mPageClickListener;
                    switch (listener.kind) {
                        case 0: {
                            List list = (List) listener.payload;
                            PhotoRepairActivity activity = (PhotoRepairActivity) listener.owner;
                            // ignore clicks that come less than a second after the previous one
                            long currentTimeMillis = System.currentTimeMillis();
                            boolean tooFast = currentTimeMillis - ClickUtils.lastClickTime < 1000L;
                            // The time is stored even when a click is dropped, so each gap is
                            // measured from the previous click. After a click accepted at 0 ms,
                            // clicks at 700 and 1400 ms are both dropped. A gap of exactly 1000 ms
                            // passes.
                            ClickUtils.lastClickTime = currentTimeMillis;
                            if (tooFast) {
                                break;
                            }
                            // position must be a valid index into the listener's list, or get
                            // throws.
                            TemplateEntity template = (TemplateEntity) list.get(position);
                            Analytics.track("masterplate_click", template.getTitle());
                            activity.openTemplate(template.getId());
                            break;
                        }
                        default: {
                            HomeBannersEntity item = (HomeBannersEntity) listener.payload;
                            // ignore clicks that come less than a second after the previous one
                            long currentTimeMillis = System.currentTimeMillis();
                            boolean tooFast = currentTimeMillis - ClickUtils.lastClickTime < 1000L;
                            // ClickUtils.lastClickTime is shared with the template branch, so a
                            // click in either branch throttles the other.
                            ClickUtils.lastClickTime = currentTimeMillis;
                            if (tooFast) {
                                break;
                            }
                            QuickLinkEntity banner = (QuickLinkEntity) item.getData().get(position);
                            Analytics.track("home_banner_click", banner.getTitle());
                            String templateId = banner.getTemplateId();
                            String templateCategoryId = banner.getTemplateCategoryId();
                            // No activity starts here. The event carries the template and category
                            // ids to subscribers of the default EventBus.
                            EventBus.getDefault().post(new OpenTemplateEvent(templateId, templateCategoryId));
                            break;
                        }
                    }
                }
            }
        }
    }
}
