/*
 * Drives Visualizer.main end to end, either with a capture file path as argument or with a command
 * named by the sniffer system property, then checks the chart it builds, the text echoed to
 * standard output and the log records. setUp swaps System.out for an in-memory buffer and adds a
 * collecting log handler; tearDown restores both, clears the property and disposes every frame.
 * plot() reads the chart from the newest frame after draining the Swing event queue, so call it
 * only after main returns.
 */
package visualizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYSeriesCollection;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VisualizerTest {

    /**
     * Sample input mixing three-space lines with a time and a quoted name, --- lines with a time,
     * a quoted tag and a number, and a hello line that fits neither form.
     */
    private static final String CAPTURE = "   : 0.100000 'A'\n"
            + "---: 0.512500 'B5:x' 12.5\n"
            + "   : 0.600000 'A'\n"
            + "   : 0.540000 'C'\n"
            + "hello\n"
            + "---: 1.000000 'B10:x' 0.0\n"
            + "   : 1.050000 'A'\n"
            + "   : 1.030000 'C'\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final Logger log = Logger.getLogger(Visualizer.class.getName());
    /**
     * Filled by the handler below with every record published to the Visualizer class logger, so
     * tests can count errors.
     */
    private final List<LogRecord> logged = new ArrayList<LogRecord>();
    private final Handler handler = new Handler() {
        public void publish(LogRecord r) { logged.add(r); }
        public void flush() { }
        public void close() { }
    };

    @Before
    public void setUp() {
        System.setOut(new PrintStream(out, true));
        log.addHandler(handler);
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
        log.removeHandler(handler);
        System.clearProperty("sniffer");
        // Closes every window main opened so none outlive the test.
        for (Frame frame : Frame.getFrames()) {
            frame.dispose();
        }
    }

    private String capture(String text) throws IOException {
        File file = tmp.newFile();
        FileWriter w = new FileWriter(file);
        w.write(text);
        w.close();
        return file.getPath();
    }

    private XYPlot plot() throws Exception {
        // Returns only after tasks already queued on the event thread, such as those posted during
        // main, have run.
        SwingUtilities.invokeAndWait(() -> { });
        Frame[] frames = Frame.getFrames();
        // Relies on the frame created most recently being the one built by the last main call.
        Visualizer v = (Visualizer) frames[frames.length - 1];
        return ((ChartPanel) ((JPanel) v.getContentPane()).getComponent(0)).getChart().getXYPlot();
    }

    private void assertPoints(XYSeriesCollection data) {
        // Flattened x, y pairs: three points for series A, then two for series C; the final count
        // check catches any extra points.
        double[] expected = {0, 100, 0.5125, 87.5, 1, 50, 0.5125, 27.5, 1, 30};
        int k = 0;
        for (int i = 0; i < 2; i++) {
            assertEquals(i == 0 ? "A" : "C", data.getSeriesKey(i));
            for (int j = 0; j < data.getItemCount(i); j++) {
                assertEquals(expected[k++], data.getXValue(i, j), 1e-9);
                assertEquals(expected[k++], data.getYValue(i, j), 1e-9);
            }
        }
        assertEquals(expected.length, k);
    }

    @Test
    public void plotsCaptureFile() throws Exception {
        Visualizer.main(new String[] {capture(CAPTURE)});
        XYPlot plot = plot();
        XYSeriesCollection data = (XYSeriesCollection) plot.getDataset();
        // Two named series plus 17 unnamed black series whose first y values run 24, 28, and so on
        // up to 88.
        assertEquals(19, data.getSeriesCount());
        assertPoints(data);
        for (int i = 2; i < 19; i++) {
            assertEquals("", data.getSeriesKey(i));
            assertEquals(24 + (i - 2) * 4, data.getYValue(i, 0), 0);
            assertEquals(Color.BLACK, plot.getRenderer().getSeriesPaint(i));
        }
        // Only A and C reach the legend, so the series with empty keys are kept out of it.
        assertEquals(2, plot.getLegendItems().getItemCount());
        assertEquals("A", plot.getLegendItems().get(0).getLabel());
        assertEquals("C", plot.getLegendItems().get(1).getLabel());
        String echo = out.toString();
        // Four-space indented lines, the first sample time and the unmatched hello line, appear
        // ahead of the raw capture lines in the echo.
        assertTrue(echo.contains("    0.100000\n   : 0.100000 'A'\n---: 0.512500 'B5:x' 12.5\n"));
        assertTrue(echo.contains("    hello\n---: 1.000000 'B10:x' 0.0\n"));
    }

    @Test
    public void missingCaptureFileIsLogged() throws Exception {
        // A path that doesn't exist yields a single SEVERE record and still opens a window with an
        // empty dataset.
        Visualizer.main(new String[] {new File(tmp.getRoot(), "missing.log").getPath()});
        assertEquals(1, logged.size());
        assertEquals(Level.SEVERE, logged.get(0).getLevel());
        assertEquals(0, plot().getDataset().getSeriesCount());
    }

    @Test
    public void plotsLiveSniffer() throws Exception {
        // The stub command gets the capture path as its argument, and the plot must match the one
        // built from the file directly.
        System.setProperty("sniffer", "stubs/sniffer " + capture(CAPTURE));
        Visualizer.main(new String[0]);
        XYSeriesCollection data = (XYSeriesCollection) plot().getDataset();
        assertEquals(19, data.getSeriesCount());
        assertPoints(data);
    }

    @Test
    public void snifferErrorsAreEchoedOrLogged() throws Exception {
        System.setProperty("sniffer", "stubs/sniffer missing.log");
        Visualizer.main(new String[0]);
        // Output from the stub mentioning missing.log shows up on stdout, indented by four spaces,
        // rather than in the log.
        assertTrue(out.toString().matches("(?s).*\n    [^\n]*missing\\.log[^\n]*\n.*"));
        assertTrue(logged.isEmpty());

        // A command that can't be run yields one log record and an empty chart.
        System.setProperty("sniffer", "no-such-sniffer");
        Visualizer.main(new String[0]);
        assertEquals(1, logged.size());
        assertEquals(0, plot().getDataset().getSeriesCount());
    }
}
