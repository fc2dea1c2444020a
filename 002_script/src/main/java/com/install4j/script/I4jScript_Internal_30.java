/*
 * Decides a condition for an install action: evaluate unpacks the context and action from its
 * arguments, and eval answers true only while sys.programGroupDisabled reads false.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_30 extends Script {
    private static final long serialVersionUID = 1;

    private boolean eval(InstallerContext context, InstallAction action) throws Exception {
        return !context.getBooleanVariable("sys.programGroupDisabled");
    }

    /**
     * Element 0 must be an InstallerContext and element 1 an InstallAction, and the boolean from
     * eval is returned wrapped as an Object.
     */
    protected Object evaluate(Object[] argumentValues) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext) argumentValues[0], (InstallAction) argumentValues[1]));
    }
}
