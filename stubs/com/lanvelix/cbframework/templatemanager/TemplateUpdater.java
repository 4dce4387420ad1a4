// Stand-in for the payment SDK's TemplateUpdater: the owner of a template download (no downloads are made).
package com.lanvelix.cbframework.templatemanager;

class TemplateUpdater {
}
