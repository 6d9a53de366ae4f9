package visualizer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Arrays;

public class SnifferStarter {

        private LineNumberReader pipe;

        public void start() throws IOException {

            ArrayList<String> pm = new ArrayList<String>();
            pm.addAll(Arrays.asList(System.getProperty("sniffer", "sniffer").split("\\s+")));

            ProcessBuilder pb = new ProcessBuilder(pm);
            pb.redirectErrorStream(true);
            Process p = pb.start();
            // Output is read line by line from the started process, with its error output merged in.
            pipe = new LineNumberReader(new InputStreamReader(p.getInputStream()));
        }

        /**
         * Returns null until start() has run.
         */
        public LineNumberReader getPipe()
        {
            return pipe;
        }
    }
