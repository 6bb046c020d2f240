/*
 * STAND-IN for the framework interface com.ralvitra.db.AddImgInterface: beans with attached images.
 */
package com.ralvitra.db;

public interface AddImgInterface {

	String getPathAttach();
}
