/*
 * Stand-in for the app's backend ("超级主机"), which cannot be had: one request handler. Each job
 * group puts its handlers into Server.HANDLERS by request event code (see Account.register).
 * Handlers run one at a time, holding the store's lock.
 */
package alvatecstub;

public interface Handler {
    void handle(Conn c, Frame f) throws Exception;
}
