// Stand-in for RongCloud's io.rong.imlib.model.MessageContent (the chat cloud can't be had): the
// base type of every message body. The local store keeps the objects themselves, so a body needs
// no encoding.
package io.rong.imlib.model;

public abstract class MessageContent {
}
