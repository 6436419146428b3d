/*
 * Draws a bar whose filled width is value divided by maxValue, times width, with a shaded frame.
 * The constructor's value is both the starting and the maximum value, so the bar starts full.
 * setValue clamps later values to 0 through maxValue. paint draws the fill first, then the frame
 * lines over it.
 */
import javax.microedition.lcdui.Graphics;

public final class ProgressBar {
	private int x, y;
    private int width, height;
    
    private int maxValue, value;
    
    private int frameRed, frameGreen, frameBlue;
    private int fillRed, fillGreen, fillBlue;
    
    private boolean visible;


    public ProgressBar(int x, int y, 
            int width, int height, int frameRed, int frameGreen, int frameBlue, 
            int fillRed, int fillGreen, int fillBlue, int value) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.maxValue = value;
		this.value = this.maxValue;
		this.frameRed = frameRed;
		this.frameGreen = frameGreen;
		this.frameBlue = frameBlue;
		this.fillRed = fillRed;
		this.fillGreen = fillGreen;
		this.fillBlue = fillBlue;
		visible = true;
}
    public final void setValue(int value) {
		this.value = value;
		if (this.value < 0) {
            this.value = 0;
        }
		if (this.value > maxValue ) {
            this.value = maxValue;
        }
	}
    public final void paint(Graphics g ) {
		if (!visible) {
            return;
        }

		g.setColor(fillRed, fillGreen, fillBlue);
		// Multiplying before dividing keeps integer precision, for example width 100, maxValue 50,
		// value 20 gives 20*100/50 = 40 pixels.
		g.fillRect(x + 1, y + 1, value * width / maxValue, height);

		// Half-intensity top and left lines, one pixel outside the main frame, give it a shaded
		// edge.
		g.setColor(frameRed / 2, frameGreen / 2, frameBlue / 2);
		g.drawLine(x, y, x + width, y);
		g.drawLine(x, y, x, y + height);
		
		g.setColor(frameRed, frameGreen, frameBlue);
		// Drawn at the same origin as the fill, so the frame outlines it.
		g.drawRect(x + 1, y + 1, width, height);
	}
}
