/*
 * Plots clock-sync data read either from the file named by the first argument or from the output
 * of a started sniffer process. Each input line is echoed to standard output and matched against
 * one pattern with two alternatives. A beacon line sets the current beacon time. A labelled slot
 * line adds a point to that label's series. Chart changes are queued with
 * SwingUtilities.invokeLater because the reading loop runs on the main thread. Once input ends,
 * fixed marker lines are added and the legend is trimmed.
 */
package visualizer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jfree.data.xy.XYDataItem;
import org.jfree.data.xy.XYSeries;
import org.jfree.ui.ApplicationFrame;
import org.jfree.ui.RefineryUtilities;

public class Visualizer extends ApplicationFrame {

    private XYChart chart;


    public Visualizer(final String applTitle) {

        super(applTitle);
        final JPanel jpanel = new JPanel(new GridLayout(1, 1));
        jpanel.setPreferredSize(new Dimension(700,500));
        chart = new XYChart();
        chart.createChart();
        jpanel.add(chart.getChartPanel());
        setContentPane(jpanel);
        pack();
    }


    public static void main(final String[] args) {

        Visualizer v = new Visualizer("Clocksync");
        HashMap<String,XYSeries> series = new HashMap<String,XYSeries>();
        RefineryUtilities.centerFrameOnScreen(v);
        v.setVisible(true);

        try {
            int beaconNr = 0;
            double beaconTime = 0;
            // Groups 1 to 4 match a beacon line: a "---:" prefix, a timestamp, a quoted B-number
            // and a trailing number. Groups 5 to 7 match a slot line: three spaces, a colon, a
            // timestamp and a quoted label.
            Pattern p = Pattern.compile("^(---:\\s*(-?\\d+\\.\\d+)\\s+'B(\\d+):.*'\\s*(-?\\d+\\.\\d+))|(   :\\s*(-?\\d+\\.\\d+)\\s+'(.+)')");
            LineNumberReader f;
            if (args.length > 0) {
                f = new LineNumberReader(new FileReader(args[0]));
            } else {
                SnifferStarter sniffer = new SnifferStarter();
                sniffer.start();
                f = sniffer.getPipe();
            }
            while (true) {
                String line = f.readLine();
                if (line == null) {
                    break;
                }
                Matcher m = p.matcher(line);
                if (m.find()) {
                    if (m.group(1) != null) {
                        beaconNr = Integer.parseInt(m.group(3));
                        // Example: beacon number 3 with trailing value 12.5 gives (300 + 12.5) /
                        // 1000 = 0.3125.
                        beaconTime = (beaconNr*100+Double.parseDouble(m.group(4)) )/1000;
                    } else {
                        String label = m.group(7);
                        // Each label gets its series once; the map keeps it so later points for
                        // that label reach the same series object.
                        if(!series.containsKey(label)) {
                        XYSeries s = new XYSeries(label);
                        SwingUtilities.invokeLater(() -> v.chart.addSeries(s));
                        series.put(label, s);
                        }
                        XYSeries s = series.get(label);
                        double slotTime = Double.parseDouble(m.group(6)) ;
                        System.out.printf("%12.6f\n",slotTime);
                        // The y value is the slot time minus the beacon time, times 1000. For slot
                        // time 0.35 after beacon time 0.3125 this is 37.5. Slot lines seen before
                        // any beacon use beacon time 0.
                        XYDataItem item = new XYDataItem(beaconTime,(slotTime-beaconTime)*1000);
                        SwingUtilities.invokeLater(() -> s.add(item));
                        

                    }
                } else {
                    // Unmatched lines are indented by four spaces before being echoed.
                    System.out.print("    ");
                }
                System.out.println(line);
            }
            f.close();
            // 17 horizontal black marker lines, later hidden from the legend
            XYSeries s[] = new XYSeries[17];
            for(int j = 0 ; j <= 16; j++) {
                s[j] = new XYSeries("");
                // Each marker spans x from 0 to 100 at a constant y of 24, 28, … up to 88.
                s[j].add(0, 24+j*4);
                s[j].add(100, 24+j*4);
                XYSeries marker = s[j];
                SwingUtilities.invokeLater(() -> {
                    v.chart.addSeries(marker);
                    // Queued tasks run in order, so the marker just added is the last series, at
                    // index count minus one.
                    v.chart.setSeriesPaint(v.chart.getSeriesCnt()-1, Color.BLACK);
                });
            }
            // Queued after every marker task, so the trim sees all 17 markers.
            SwingUtilities.invokeLater(v.chart::removeLegend);
            
        } catch (FileNotFoundException ex) {
            Logger.getLogger(Visualizer.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(Visualizer.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
}
