/*
 * A tree node whose data lives as string attributes in the inherited attr map, with children kept
 * in a list plus parent and sibling links. addFilho is the linking path: it sets the child's
 * parent, its "_pos" index and the next/prev links, while appendChildren only adds to the list.
 * Search helpers walk down through children (find, findAll, findByClass) or up through parents
 * (closest), comparing attribute values. The label helpers build keys from "_pos", so they rely on
 * addFilho having run. Each constructor takes a fresh "id" from one static counter shared by every
 * node.
 */
package ast;

import API.RegistroBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class Node extends RegistroBase {
    
    /**
     * Shared counter, read then incremented by each constructor and by copy(), so the first node
     * built gets id "0", the next "1", and so on.
     */
    protected static int id = 0;
    public ArrayList<Node> childrens = new ArrayList<>();
    public Node parent;
    /**
     * Sibling links are set only by addFilho; appendChildren and removeFilho leave them as they
     * are.
     */
    public Node next, prev;
    
    public Node(String value) {
        attr.put("value", value);
        attr.put("id", "" + Node.id++);
    }
    
    public Node(){
        attr.put("id", "" + Node.id++);
    }
    
    public void setParent(Node n) {
        this.parent = n;
    }
    
    /**
     * Adds to the list only: parent, "_pos" and sibling links stay unset, so closest, eUltimoFilho
     * and the label helpers will not see this child as linked.
     */
    public void appendChildren(Node n) {
        this.childrens.add(n);
    }
    
    public boolean hasChildrens() {
        return !this.childrens.isEmpty();
    }

    /**
     * Int overloads turn the number into its decimal text before storing, e.g. 3 becomes "3".
     */
    public Node S(String attrib, int value) {
        return S(attrib, "" + value);
    }

    public Node S(String attrib, String value) {
        attr.put(attrib, value);
        return this;
    }

    public Node set(String attrib, int valor) {
        return S(attrib, "" + valor);
    }
    
    /**
     * Concatenates the children's visit results in list order; a node with no children yields "".
     */
    public String visit() {
        String retorno = "";
        for (Node node : childrens) {
            retorno += node.visit();
        }
        return retorno;
    }

    public String stringfy() {
        StringBuilder sb = new StringBuilder();
        stringfy("", true, sb, 0);
        return sb.toString();
    }
    
    /**
     * Appends one line per node to sb. Each level extends the prefix with spaces below
     * a tail and with a vertical bar otherwise, and a child is drawn as the tail once the iterator
     * has nothing after it.
     */
    protected void stringfy(String prefix, boolean isTail, StringBuilder sb, int index) {
        String valor = G("value");
        String cl = attr.containsKey("class") ? G("class") : "";
        String subclass = attr.containsKey("subclass") ? G("subclass") : "";
        String pointer = attr.containsKey("pointer") ? G("pointer") : "";
        String tipo = G("type");
        // For class "expr", subclass "bin", no pointer, type "int" and id 7 this gives "   [
        // expr(bin): int (7)]".
        String _class = "   [ " + cl + "(" + subclass + "): " + pointer + tipo + " (" + G("id") + ")]";
        sb.append(prefix
                + (isTail ? " └── " : " ├── ") + valor + _class).append("\n");
        index = 0;
        for (Iterator<Node> iterator = childrens.iterator(); iterator.hasNext();) {
            iterator.next().stringfy(prefix
                    + (isTail ? "     " : " │   "), !iterator.hasNext(), sb, index++);
        }
    }
    
    public Node getFilho(int i) {
        return this.childrens.get(i);
    }
    
    public ArrayList<Node> filtrarFilhosPorClass(String _class) {
        ArrayList<Node> retorno = new ArrayList<>();
        for (Node node : childrens) {
            if(node.G("class").equals(_class)) {
                retorno.add(node);
            }
        }
        return retorno;
    }
    
    public ArrayList<Node> childrens() {
        return this.childrens;
    }
    
    public int getChildrenCount() {
        return this.childrens.size();
    }
    
    public String getValorFilho(int i) {
        return this.childrens.get(i).G("value");
    }

    /**
     * Children's values are joined with a trailing comma and attributes are listed one per line,
     * in the map's iteration order.
     */
    public String toString(){
        String fi = "";
        for (Node node : this.childrens) {
            fi += node.G("value") + ",";
        }
        String at = "";
        for (Map.Entry<String, String> entry : this.attr.entrySet()) {
            String prop = entry.getKey();
            String value = entry.getValue();
            at += "\t" + prop + ": " + value + ", \n";
        }
        return "{\n" + at + "}[" + fi + "]\n";
    }

    /**
     * Looks only at direct children and returns the first whose text equals nome, or null.
     */
    public Node find(String nome) {
        for (Node node : this.childrens) {
            if(node.getText().equals(nome)) {
                return node;
            }
        }
        return null;
    }
    
    public Node _get(String nome) {
        return find(nome);
    }

    public Node closest(String value, String atributo) {
        return closest(value.split(","), atributo, -1);
    }

    public Node closest(String value, String atributo, int niveis) {
        return closest(value.split(","), atributo, niveis);
    }

    public Node closest(String[] buscas, String atributo) {
        return closest(buscas, atributo, -1);
    }

    /**
     * Tests the parent against every candidate value, then climbs while levels remain. niveis 0
     * checks only the parent, 1 also the grandparent, and any negative value climbs until a node
     * with no parent.
     */
    public Node closest(String[] buscas, String atributo, int niveis) {
        if(this.parent != null){
            for (String val : buscas) {
                if(this.parent.G(atributo).equals(val)) {
                    return this.parent;
                }
            }
            if((niveis > 0 || niveis <= -1) && this.parent.parent != null) {
                return this.parent.closest(buscas, atributo, niveis-1);
            } 
        }
        return null;
    }

    public boolean temFilho(int i) {
        return i >= 0 && i < this.childrens.size();
    }

    public String Class() {
        return this.G("class");
    }

    public Node first() {
        return getFilho(0);
    }

    public Node last() {
        int size = childrens.size();
        if(size == 0 ) return null;
        return childrens.get(size-1);
    }

    /**
     * Copies each comma-separated attribute from r; a null r leaves this node unchanged.
     */
    public Node copy(String atrib, Node r) {
        if (r != null) {
            for (String a : atrib.split(",")) {
                S(a, r.G(a));
            }
        }
        return this;
    }

    public Node getFilhoOuNull(int i) {
        return temFilho(i) ? this.getFilho(i) : null;
    }

    public String getValorOuVazio(String string) {
        return this.attr.containsKey(string) ? this.attr.get(string) : "";
    }

    public Node remove(String attr) {
        this.attr.remove(attr);
        return this;
    }

    /**
     * Needs a parent and a "_pos" from addFilho: with three children the last one holds "_pos"
     * "2". removeFilho does not renumber "_pos".
     */
    public boolean eUltimoFilho() {
        return this.G("_pos").equals("" + (parent.getChildrenCount() - 1));
    }
    
    public boolean ePrimeiroFilho() {
        return this.G("_pos").equals("0");
    }
    
    /**
     * The key carries the node's position, e.g. "_label_next2"; a missing key reads as "".
     */
    public String getLabelNext() {
        return getValorOuVazio("_label_next"+this.G("_pos"));
    }
    
    public String getLabelExit() {
        return getValorOuVazio("_label_exit");
    }

    /**
     * Clears by storing "" rather than removing the key, so later reads also give "".
     */
    public String getLabelNextAndClear() {
        String valor = getValorOuVazio("_label_next"+this.G("_pos"));
        this.S("_label_next"+this.G("_pos"), "");
        return valor;
    }

    public Node getUltimoFilho() {
        int size = childrens.size();
        return (size > 0 ? childrens.get(size-1) : null);
    }

    public ArrayList<Node> findAll(String criteria, String aclass) {
        return findAll(criteria, aclass, -1);
    }
  
    public ArrayList<Node> findAll(String criteria, String aclass, int nivel) {
        return findAll(criteria.split(","), aclass, nivel);
    }
    
    /**
     * nivel is decremented on entry, so 1 restricts the search to direct children and negative
     * values search every depth. A matching node is collected and its own subtree is not searched
     * further.
     */
    protected ArrayList<Node> findAll(String[] criteria, String aclass, int nivel) {
        ArrayList<Node> nodes = new ArrayList<>();
        nivel--;
        for (Node node : childrens) {
            boolean finded = false;
            for(String c : criteria){
                if (node.eq(aclass, c)) {
                    finded = true;
                    nodes.add(node);
                    break;
                }
            }
            if( !finded && nivel != 0 ) nodes.addAll(node.findAll(criteria, aclass, nivel));
        }
        return nodes;
    }
    public ArrayList<Node> encontrePrimeiroGrau(String criteria, String aclass){
        ArrayList<Node> nodes = new ArrayList<>();
        for (Node node : childrens) {
            if (node.G(aclass).equals(criteria)) {
                nodes.add(node);
            }
        }
        return nodes;
    }
    
    /**
     * Keeps the children that do not match; a matching child is replaced by whatever findAll finds
     * inside its subtree.
     */
    public ArrayList<Node> encontreTodosMenos(String criteria, String aclass) {
        ArrayList<Node> nodes = new ArrayList<>();
        for (Node node : childrens) {
            if (!node.G(aclass).equals(criteria)) {
                nodes.add(node);
            } else {
                nodes.addAll(node.findAll(criteria, aclass));
            }
         }
        return nodes;
    }
    
    public Node findByClass(String classe) {
        for (Node node : childrens) {
            if(!node.G("class").equals(classe)) {
                continue;
            }
            return node;
        }
        return null;
    }

    public boolean getBoolean(String prop) {
        return this.G(prop).equals("true");
    }

    /**
     * "_pos" is the index the child is about to take, so a third child gets "2" and is linked
     * after the second. Returns this parent so calls can be chained.
     */
    public Node addFilho(Node n) {
        n.parent = this;
        int quantidade = childrens.size(); 
        n.S("_pos", "" + quantidade);
        if(quantidade > 0) {
            Node n1 = childrens.get(quantidade-1);
            n1.next = n;
            n.prev = n1;
        }
        childrens.add(n);
        return this;
    }

    /**
     * Only removes from the list; the child's parent, "_pos" and sibling links are left as they
     * were.
     */
    public Node removeFilho(Node n) {
        if(childrens().contains(n)) {
            childrens().remove(n);
        }
        return this;
    }

    /**
     * The copy gets a new id and points to the same parent, but it is not added to that parent's
     * children and has no children of its own.
     */
    public Node copy() {
        Node n = new Node(this.getText());
        n.parent = this.parent;
        for (Map.Entry<String, String> v : this.attr.entrySet()) {
            if(v.getKey().equals("id")) continue;
            n.S(v.getKey(), v.getValue());
        }
        return n;
    }

    public boolean neq(String atrue, String string) {
        return !this.eq(atrue, string);
    }
}
