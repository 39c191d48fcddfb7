// Stand-in for the app runtime that loads the plug-in: a table handed to script code.
package com.konylabs.js.api;

import com.konylabs.vm.LuaTable;

public class JSTable extends LuaTable {
}
