/*
 * Final ArrayList of nodes; Composite keeps its children in one.
 */
package com.torteno.core.ai.behavior;

import java.util.ArrayList;

public final strictfp class NodeList extends ArrayList<Node> {

}
