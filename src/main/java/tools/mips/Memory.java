/*
 * Keeps a simulated word memory as an ordered map from address to value, optionally prefilled with
 * zeros and loaded from a text file at construction. Reads and writes pass a range check and then
 * wrap the address modulo the size, so negative offsets reach the top of the memory. Save writes
 * the map back out one entry per line in insertion order, and toString gives the same listing for
 * display.
 */
package tools.mips;

import API.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * classe que realiza o controle da memoria
 *
 */
public class Memory {
    /**
     * o estado atual da memoria
     */
    protected boolean writable = true;
    /**
     * nome do arquivo associado
     */
    protected String file;
    /**
     * tamanho da memoria. deve ser informado no construtor.
     */
    protected Integer size;
    /**
     * armazena a memoria enquanto programa esta rodando
     */
    protected LinkedHashMap<Long, Long> data = new LinkedHashMap<>();
    /**
     * define se pode acessar qualquer endereco sem exception
     */
    public boolean AllAddress = false;

    /**
     * altera o estado da memoria para leitura apenas.
     *
     * @return this
     */
    public Memory ReadOnly() {
        this.writable = false;
        return this;
    };

    /**
     * altera o estado da memoria para leitura e escrita.
     *
     * @return this
     */
    public Memory Writable() {
        this.writable = true;
        return this;
    };

    /**
     * With all set, each multiple of 4 below size starts at 0, so aligned reads find an entry
     * before any write; for size 4096 that is 1024 keys. An empty filename skips loading.
     */
    public Memory(String filename, int size, boolean all) throws IOException {
        this.file = filename;
        this.size = size;
        AllAddress = all;
        if(all){
            for(long i = 0; i < size; i+=4){
                data.put(i, 0L);
            }
        }
        if (!filename.equals("")) {
            ReadFile();
        }
    }

    @Override
    public String toString() {
        String out = "";
        for (Map.Entry<Long, Long> o : data.entrySet()) {
            out = out.concat(o.getKey() + "\t:\t" + o.getValue() + "\n");
        }
        return out;
    }

    /**
     * The name is appended straight to the absolute working-directory path with no separator
     * added, so it should start with one. Each line is either "hexaddr:value", which sets the
     * address, or a bare value placed 4 past the previous address; starting at -4 makes a first
     * bare line land at 0. For example "10: 7" then "8" stores 7 at 16 and 8 at 20.
     */
    protected void ReadFile() throws FileNotFoundException, IOException {
        String current = Paths.get(".").toAbsolutePath().normalize().toString();
        long addr = -4;
        try (Scanner sc = new Scanner(new File(current + this.file))) {
            while (sc.hasNextLine()) {
                String value = sc.nextLine();
                String[] parts = value.replaceAll("\\s+", "").split(":");
                if (parts.length == 1) {
                    addr+=4;
                } else {
                    addr = Long.parseLong(parts[0], 16);
                    value = parts[1];
                }
                data.put(addr, Long.parseLong(value, 10));
            }
        }
    }

    /**
     * recebe um endereco, verifica se ele e valido e retorna o valor
     *
     * @param address
     * @return valor associado ao endereco
     * @throws Exception
     */
    public long R(long address) throws Exception {
        valid(address);
        // The address is shifted into 0..size-1, the same way as in W: with size 4096, -4 maps to
        // 4092 and 4096 itself maps to 0. An address never written reads as 0.
        return data.getOrDefault((address + size) % size, 0L);
    }

    /**
     * recebe um endereco, verifica se e valido e insere um valor no mesmo
     *
     * @param address
     * @param value o valor que será inserida
     * @throws Exception
     */
    public void W(long address, long value) throws Exception {
        valid(address);
        if (!this.writable) {
            throw new Exception("Memory '" + this.file + "' is read only!");
        }
        data.put((address + size) % size, value);
    }

    protected void valid(long address) throws Exception {
        // The bound is inclusive and applies to the magnitude, so addresses from -size to size
        // pass.
        if (Math.abs(address) > size) {
            throw new Exception("Address '" + address + "' out of range limit " + size + "!");
        }
    }

    /**
     * atribui esta memoria a respectiva area de memoria e salva as alteracoes
     * no arquivo.
     *
     * @return this
     */
    public Memory Save() {
        return this.Save(this.file);
    }

    /**
     * atribui esta memoria a area de memoria do arquivo recebido por parametro
     * e salva as alteracoes no arquivo.
     *
     * @param filename
     * @return this
     */
    public Memory Save(String filename) {
        String out = "";
        for (Map.Entry<Long, Long> entry : data.entrySet()) {
            out = out.concat(Utils.pad(4, Long.toHexString(entry.getKey())) + ":\t" + entry.getValue() + "\n");
        }

        Utils.WriteFile(filename, out);
        return this;
    }
}
