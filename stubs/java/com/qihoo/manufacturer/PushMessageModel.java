// Stand-in for the push SDK's message model (com.qihoo.manufacturer, no registry serves it): the
// fields a push handler reads.
package com.qihoo.manufacturer;

public class PushMessageModel {
    public String content;
    public String messageSource;
    public String alias;
    public boolean aliasSuccess;
}
