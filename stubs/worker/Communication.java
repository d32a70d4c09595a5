// Stand-in for the SDK's native core library (package worker): a client API the app registers.
package worker;

/**
 * A client API registered through Worker.registryCommunication. The tree calls no member of it,
 * so the worker only keeps it.
 */
public interface Communication {
}
