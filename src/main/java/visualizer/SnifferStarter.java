package visualizer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;

public class SnifferStarter {

        private LineNumberReader pipe;

        public void start() throws IOException {

            ArrayList<String> pm = new ArrayList<String>();

            ProcessBuilder pb = new ProcessBuilder(pm);
            pb.redirectErrorStream();
            Process p = pb.start();
            // Output is read line by line from the started process; error output is only merged if
            // the builder already had that set.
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
