/*
 * Types passed as events; only OpenTemplateEvent carries data, a template and its category.
 */
package event

class FinishEvent

class PictureSavedEvent

class OpenTemplateEvent(val templateId: String, val templateCategoryId: String)
