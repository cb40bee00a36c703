// Backend stand-in (stands in for the app's PHP backend): an error answer of a route.
// Thrown by a route handler; Backend turns it into {"status":{"code":code,"status_des":message},"data":{}}.
package stub.server;

public class Fail extends RuntimeException {
	public final String code;

	public Fail(String code, String message) {
		super(message);
		this.code = code;
	}
}
