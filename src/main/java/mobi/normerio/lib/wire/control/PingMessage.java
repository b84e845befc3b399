/*
 * Device message with no fields of its own beyond the base ones.
 */
package mobi.normerio.lib.wire.control;

public final class PingMessage extends DeviceMessage {
}
