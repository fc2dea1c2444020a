package com.torteno.core.ai.planner.tree;

import java.util.ArrayList;

/**
 * The plan trees of a computer player, in the order of their contexts.
 */
public final strictfp class TaskList extends ArrayList<TaskFactory> {

}
