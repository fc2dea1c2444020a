/*
 * Decides a condition for an install action: eval is true only when the executeLauncherAction
 * variable reads true and the installer is not running unattended.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_31 extends Script {
    private static final long serialVersionUID = 1;

    private boolean eval(InstallerContext context, InstallAction action) throws Exception {
        // An unattended run yields false whatever the variable holds.
        return context.getBooleanVariable("executeLauncherAction") && !context.isUnattended();
    }

    protected Object evaluate(Object[] argumentValues) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext) argumentValues[0], (InstallAction) argumentValues[1]));
    }
}
