/*
 * Boots the agent's component container: it lists every *.xml.nonwas file beside the bundled
 * brariza-bat-agent.xml.nonwas resource, drops files tagged for another system id, prints the kept
 * list and passes it to ComponentRegistry.init, turning any checked failure into a runtime
 * exception.
 */
package brariza.framework.bat.agent;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import brariza.framework.bat.singlejvm.SingleJVMBatchMain;
import brariza.framework.bat.util.Util;
import brariza.framework.core.ioc.ComponentRegistry;

/**
 * Agent 실행의 Starter Main. config/component 의 *.xml.nonwas 구성 파일들로 ComponentRegistry 를 초기화한다.
 * 
 */
public class StarterMain {

    public static void main(String[] args) {
        try {
            
            URL xmlFile = SingleJVMBatchMain.class.getClassLoader().getResource(
                    "config/component/brariza-bat-agent.xml.nonwas");
            // Sibling configuration files are found by listing the parent directory of the
            // resolved resource path.
            File xmlDirFile = new File(xmlFile.toURI().getPath()).getParentFile();

            // *.xml.nonwas 만 찾는 필터.
            File[] xmlFiles = xmlDirFile.listFiles(new FilenameFilter() {
                        public boolean accept(File dir, String name) {
                            return name.endsWith(".xml.nonwas");
                        }
                    });

            List<String> filenames = new ArrayList<String>();

            String filename = null;
            String systemId = null;
            for (File file : xmlFiles) {
                filename = file.getName();

                // 파일명의 "@" 뒤 ~ 다음 "." 앞은 systemId 구분자
                int idx = filename.indexOf("@");
                if (idx > -1) {
                    int idx2 = filename.indexOf(".", idx);
                    systemId = filename.substring(idx + 1, idx2);

                    // 구분자를 가진 파일은 systemId 로 필터한다.
                    if (!Util.equals(systemId, Util.getSystemId())) {
                        continue;
                    }
                } // end if

                // The name is stored relative to the classpath root, in the same form used to look
                // up the anchor resource.
                filenames.add("config/component/" + file.getName());

            } // end for


            String[] filenamesArray = new String[filenames.size()];
            filenames.toArray(filenamesArray);

            System.out.println("Configurations:" + Arrays.asList(filenamesArray));

            ComponentRegistry.init(filenamesArray);

        } catch (Exception e) {
            throw Util.toRuntimeException(e);
        }

    }
}
