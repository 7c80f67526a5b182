/*
 * Replaces an application file with its updated copy and relaunches it. The file at the first
 * argument is moved aside under a timestamped name, and the same path plus ".tmp" is renamed into
 * its place. The result is then started with "java -jar".
 */
package evveren;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EvveRen {

    public static void main(String[] args) {
        try {

            System.out.println("Atualizando applicação....");

            //cria nome para o arquivo old
            File appOldFile = new File(args[0]);

            if (appOldFile != null) {

                if (appOldFile.exists()) {

                    boolean renomeado = false;

                    // Retries with no delay until the rename succeeds; the new name is
                    // "yyyyMMddHHmm_" plus the old name, in the working directory.
                    while (renomeado != true) {

                        //renomeia o arquivo para a data atual + nome do arquivo antigo
                        renomeado = appOldFile.renameTo(new File(
                                (new SimpleDateFormat("yyyyMMddHHmm")).format(new Date())
                                        + "_"
                                        + appOldFile.getName()));
                    }
                }
            }

            File appFile = new File(args[0] + ".tmp");

            // renameTo reports failure by returning false, so this turns it into an exception.
            if (!appFile.renameTo(new File(args[0]))) {
                throw new IOException("Não foi possível renomear " + appFile);
            }

            String[] cmds = {"java", "-jar", args[0]};
            Runtime.getRuntime().exec(cmds);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Exits with status 0 even after a failure, without waiting for the launched process.
        System.exit(0);

    }
}
