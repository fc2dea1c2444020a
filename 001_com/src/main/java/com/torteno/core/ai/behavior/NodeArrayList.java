/*
 * ArrayList of nodes with no added members; unlike NodeList it can be subclassed.
 */
package com.torteno.core.ai.behavior;

import java.util.ArrayList;

public strictfp class NodeArrayList extends ArrayList<Node> {

}
