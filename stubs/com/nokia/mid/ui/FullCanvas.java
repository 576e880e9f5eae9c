// Stand-in for the phone's own com.nokia.mid.ui.FullCanvas, which no registry serves: a plain
// MIDP canvas that takes the whole screen, so that the game runs in MicroEmulator.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
   protected FullCanvas()
   {
      setFullScreenMode(true);
   }
}
