package com.torteno.installer;

import java.lang.reflect.Proxy;
import java.util.Map;

import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.script.I4jScript_Internal_29;
import com.install4j.script.I4jScript_Internal_30;
import com.install4j.script.I4jScript_Internal_31;

/**
 * Does the installer's part for the three condition scripts: hands each an installer context
 * with the variables set and prints what the condition returns.
 */
public final class ConditionsExample {

	/** An installer context that knows only the given variables and whether it runs unattended. */
	public static InstallerContext context(Map<String, Boolean> variables, boolean unattended) {
		// Any other method throws, so a script that needs more of the context fails instead of
		// seeing a default.
		return (InstallerContext) Proxy.newProxyInstance(InstallerContext.class.getClassLoader(),
				new Class<?>[] { InstallerContext.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getBooleanVariable":
						// A variable that is not set counts as false.
						return Boolean.TRUE.equals(variables.get(args[0]));
					case "isUnattended":
						return unattended;
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});
	}

	/** Evaluates the script the way the installer does, with the context and its screen or action. */
	public static Object evaluate(Script script, InstallerContext context) throws Exception {
		// No screen or action is passed; null takes its place both times.
		return script.evaluate(context, null, new Object[] { context, null });
	}

	public static void main(String[] arguments) throws Exception {
		// Map.of rejects null values and duplicate keys. With these variables all three conditions
		// hold and print true: an unconfirmed update reads the same as an unset one.
		InstallerContext context = context(Map.of("sys.confirmedUpdateInstallation", false,
				"sys.programGroupDisabled", false, "executeLauncherAction", true), false);
		System.out.println("update screen shown (29): " + evaluate(new I4jScript_Internal_29(), context));
		System.out.println("program group action runs (30): " + evaluate(new I4jScript_Internal_30(), context));
		System.out.println("launcher action runs (31): " + evaluate(new I4jScript_Internal_31(), context));
	}
}
