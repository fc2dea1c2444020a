/*
 * Decides a condition for an installer screen: evaluate unpacks the context and screen from its
 * arguments, and eval answers true only while sys.confirmedUpdateInstallation reads false.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_29 extends Script {
    private static final long serialVersionUID = 1;

    private boolean eval(InstallerContext context, InstallerScreen screen) throws Exception {
        return !context.getBooleanVariable("sys.confirmedUpdateInstallation");
    }

    /**
     * Element 0 must be an InstallerContext and element 1 an InstallerScreen, or the casts fail.
     */
    protected Object evaluate(Object[] argumentValues) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext) argumentValues[0], (InstallerScreen) argumentValues[1]));
    }
}
